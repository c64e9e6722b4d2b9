/*
 * Compares two JSON objects with JSONassert and returns the comparison result. The mode-based
 * entry point wraps the mode in a DefaultComparator and passes it to the comparator-based one,
 * which calls compareJSON.
 */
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
  public static JSONCompareResult dispatch(JSONObject expected, JSONObject actual, JSONCompareMode mode) throws JSONException {
    JSONComparator comparator = createComparator(mode);
    return dispatch2(expected, actual, comparator);
  }

  /**
   * Callers may pass any JSONComparator, default or custom; a JSONException from the comparator
   * propagates to the caller.
   */
  public static JSONCompareResult dispatch2(JSONObject expected, JSONObject actual, JSONComparator comparator) throws JSONException {
    return comparator.compareJSON(expected, actual);
  }


  private static JSONComparator createComparator(JSONCompareMode mode) {
    return new DefaultComparator(mode);
  }
}
