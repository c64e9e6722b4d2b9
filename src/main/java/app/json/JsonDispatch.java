package app.json;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonDispatch {

  /**
   * Wraps the binder first, so both entry points resolve through the same kh.Dispatcher path.
   */
  public static DispatchResult dispatch(JSONObject ds, JSONObject rp, DispatchBinder binder) throws JSONException {
    kh.Dispatcher kd = wrapDispatcher(binder);
    return dispatch2(ds, rp, kd);
  }

  public static DispatchResult dispatch2(JSONObject ds, JSONObject rp, kh.Dispatcher binder) throws JSONException {
    return binder.resolve(ds, rp);
  }


  private static kh.Dispatcher wrapDispatcher(DispatchBinder binder) {
    return new kh.BinderDispatcher(binder);
  }
}
