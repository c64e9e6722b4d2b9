/*
 * Applies one delta operation from an update file to a document store. DELETE removes a document
 * by identifier, UPDATE saves the supplied object under it, and LAST records the last marker. Any
 * other operation type is logged and ignored.
 */
package app.store;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.store.DocumentStore;

public class StoreDeltaParser extends UpdateFileParser {

    private static final String TAG = "c";

    @Override
    public void applyOperation(DocumentStore store,
                                         JSONObject operation) throws JSONException {
        String identifier = operation.getJSONObject("parameters").optString("identifier", "");
        JSONObject object = null;
        try {
            if ("DELETE".equals(operation.getString("operation"))) {
                store.deleteDocument(identifier);
            } else if("UPDATE".equals(operation.getString("operation"))) {
                object = operation.getJSONObject("parameters").getJSONObject("object");
                store.saveDocument(identifier, object);
            } else if("LAST".equals(operation.getString("operation"))) {
                // toString on the raw value accepts a string or a number for "last".
                store.setLast(operation.getJSONObject("parameters").get("last").toString());
            } else {
                Log.w(TAG, "Ignoring unknown type of delta operation: " + operation);
            }
        } catch (JSONException e) {
            // object stays null unless the UPDATE branch already read it. The error is logged and
            // then rethrown, which ends updateStore's loop.
            Log.e(TAG, String.format("Failed to parse %s: '%s'", identifier, object), e);
            throw e;
        }
    }
}
