/*
 * Encodes a value as single-line Base64 for the operation name base64encode, choosing what to
 * encode by type. A Content is encoded as its JSON object text, a ContentList as its JSON array
 * text and a String as its own bytes. Any other type, and a Content whose JSON conversion fails,
 * is returned unchanged.
 */
package operations;

import android.util.Base64;
import android.util.Log;

import app.util.SetUtils;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.content.Content;
import app.content.ContentList;

/**
 * Encodes a value to a Base64 string.
 */
class Base64EncodeOperation implements TransformOperation {

    private static final String TAG = "b";

    private final Set supportedOperations = SetUtils.setOf(
            "base64encode"
    );

    @Override
    public Set getOperations() {
        return supportedOperations;
    }

    @Override
    public Object apply(JSONObject operation, Object value) {
        if (value instanceof Content) {
            try {
                return Base64.encodeToString(((Content) value).toJson().toString().getBytes(), Base64.NO_WRAP);
            } catch (JSONException e) {
                Log.e(TAG, "Could not encode value " + value,e);
            }
        } else if (value instanceof ContentList) {
            return Base64.encodeToString(((ContentList) value).toJsonArray().toString().getBytes(), Base64.NO_WRAP);
        } else if (value instanceof String) {
            // getBytes() without a charset uses the platform default encoding.
            return Base64.encodeToString(((String) value).getBytes(), Base64.NO_WRAP);
        } return value;
    }
}
