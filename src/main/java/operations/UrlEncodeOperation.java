/*
 * Form-URL-encodes String values as UTF-8 for the operation name urlencode; any other value is
 * returned as it is.
 */
package operations;

import android.util.Log;

import app.util.SetUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONObject;

class UrlEncodeOperation implements TransformOperation {

    private static final String TAG = "g";

    private final Set supportedOperations = SetUtils.setOf(
            "urlencode"
    );

    @Override
    public Set getOperations() {
        return supportedOperations;
    }

    @Override
    public Object apply(JSONObject operation, Object value) {
        if (value instanceof String) {
            try{
                // Spaces become plus signs and reserved characters become %XX escapes, so "a b&c"
                // gives "a+b%26c".
                return URLEncoder.encode((String) value,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "Failed to encode encode value " + value, e);
            }
        } return value;
    }
}
