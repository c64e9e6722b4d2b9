/*
 * Copies every top-level entry of a source JSON object into a target, replacing keys the target
 * already has.
 */
package app.cells;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateMerger {
    private static final String logTag = "o";
    private final JSONObject source;

    public TemplateMerger(JSONObject source) {
        this.source = source;
    }

    /**
     * The copy is shallow, so nested objects and arrays end up shared between source and target. A
     * null source changes nothing, and a failed put is logged and skipped.
     */
    public void mergeInto(JSONObject target) {
        if (source == null) {
            return;
        }

        for (Iterator<String> it = source.keys(); it.hasNext();) {
            String key = it.next();
            try {
                target.put(key, source.get(key));
            } catch (JSONException ex) {
                Log.e(logTag, "Could not update combined template", ex);
            }
        }
    }
}
