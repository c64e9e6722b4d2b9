/*
 * Decodes Base64 text into a UTF-8 string for the operation name base64decode. A value that isn't
 * a String, or that fails to decode, comes back unchanged.
 */
package operations;

import android.util.Base64;
import android.util.Log;

import app.util.SetUtils;

import java.io.UnsupportedEncodingException;
import java.util.Set;

import org.json.JSONObject;

/**
 * Decodes a Base64 string to a plain string.
 */
class Base64DecodeOperation implements TransformOperation {

    private static final String TAG = "a";

    private final Set supportedOperations = SetUtils.setOf(
            "base64decode"
    );

    @Override
    public Set getOperations() {
        return supportedOperations;
    }

    @Override
    public Object apply(JSONObject operation, Object value) {
        if (value instanceof String) {
            try {
                // NO_WRAP matches the single-line output of the encoder; malformed input makes
                // Base64.decode throw IllegalArgumentException, which is caught below.
                return new String(Base64.decode((String) value, Base64.NO_WRAP), "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Log.e(TAG, "Could not decode value: " + value, e);
            }
        } return value;
    }
}
