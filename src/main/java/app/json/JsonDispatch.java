package app.json;

import org.json.JSONException;
import org.json.JSONObject;
import org.skyscreamer.jsonassert.JSONCompareMode;
import org.skyscreamer.jsonassert.JSONCompareResult;
import org.skyscreamer.jsonassert.comparator.DefaultComparator;
import org.skyscreamer.jsonassert.comparator.JSONComparator;

public abstract class JsonDispatch {

  /**
   * Wraps the mode first, so both entry points resolve through the same JSONComparator path.
   */
  public static JSONCompareResult dispatch(JSONObject ds, JSONObject rp, JSONCompareMode binder) throws JSONException {
    JSONComparator kd = wrapDispatcher(binder);
    return dispatch2(ds, rp, kd);
  }

  public static JSONCompareResult dispatch2(JSONObject ds, JSONObject rp, JSONComparator binder) throws JSONException {
    return binder.compareJSON(ds, rp);
  }


  private static JSONComparator wrapDispatcher(JSONCompareMode binder) {
    return new DefaultComparator(binder);
  }
}
