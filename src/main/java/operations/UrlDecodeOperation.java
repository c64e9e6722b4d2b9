/*
 * Decodes form-URL-encoded String values as UTF-8 for the operation name urldecode. It returns the
 * input unchanged for non-strings or malformed escapes.
 */
package operations;

import android.util.Log;

import app.util.SetUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;

import org.json.JSONObject;

class UrlDecodeOperation implements TransformOperation {

    private static final String TAG = "f";

    private final Set supportedOperations = SetUtils.setOf(
            "urldecode"
    );

    @Override
    public Set getOperations() {
        return supportedOperations;
    }

    @Override
    public Object apply(JSONObject operation, Object value) {
        if (value instanceof String) {
            try{
                // Plus signs become spaces and %XX sequences become bytes, so "a+b%26c" gives "a
                // b&c"; a bad escape such as "%G1" throws IllegalArgumentException.
                return URLDecoder.decode((String) value,"UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Log.d(TAG, "Failed to decode value " + value, e);
            }
        } return value;
    }
}
