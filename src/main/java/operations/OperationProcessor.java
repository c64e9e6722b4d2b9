/*
 * Dispatches transformations described in JSON to registered TransformOperation implementations by
 * name. The singleton registers the seven built-in string operations when it is created. apply
 * reads the "operation" field and delegates to the matching implementation, while applyAll feeds
 * the result of each array entry into the next. A missing or unknown name is logged and leaves the
 * value unchanged, so a bad entry only skips that step.
 */
package operations;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processes transforming operations (see {@link TransformOperation}).
 *
 * To add support for new operations simply register a new {@link TransformOperation} implementation via
 * {@link #register(TransformOperation)}.
 */
public class OperationProcessor implements TransformOperation {

    public static final String TAG = "i";

    /**
     * Maps each operation name to its implementation; registering a name twice keeps the later
     * implementation.
     */
    private Map operations = new HashMap();

    private static volatile OperationProcessor instance;

    /**
     * Double-checked locking: instance is volatile, so other threads see a fully built processor.
     */
    public static OperationProcessor getInstance() {
        if (instance == null) {
            synchronized (OperationProcessor.class) {
                if (instance == null) {
                    instance = new OperationProcessor();
                }
            }
        }
        return instance;
    }

    private OperationProcessor() {
        register(new LowercaseOperation());
        register(new UppercaseOperation());
        register(new TrimOperation());
        register(new Base64EncodeOperation());
        register(new Base64DecodeOperation());
        register(new UrlEncodeOperation());
        register(new UrlDecodeOperation());
    }

    @Override
    public Set getOperations() {
        // Returns the map's live key set, so it reflects later registrations.
        return operations.keySet();
    }

    @Override
    public Object apply(JSONObject operation, Object value) {
        try {
            String operationName = operation.getString("operation");
            TransformOperation operationImpl = (TransformOperation) operations.get(operationName);
            if (operationImpl != null) {
                return operationImpl.apply(operation, value);
            } else {
                Log.w(TAG, "Unsupported operation " + operationName);
            }
        } catch(JSONException e) {
           Log.e(TAG, "Operation undefined in " + operation, e);
        }  return value;
    }

    /**
     * Each result becomes the next input, so [{"operation":"trim"},{"operation":"uppercase"}]
     * turns " ab " into "AB". An entry that isn't a JSON object is skipped.
     */
    public Object applyAll(JSONArray operations, Object value) {
        Object result = value;
		for (int i = 0; i < operations.length(); i++) {
			try {
				result = apply(operations.getJSONObject(i), result);
			} catch (JSONException e) {
				Log.e(TAG, "");
			}
		}
		return result;
	}

    public void register(TransformOperation operationImpl) {
        Set supportedStrings = operationImpl.getOperations();
        Iterator iterator = supportedStrings.iterator();
        while (iterator.hasNext()) {
            String supportedString = (String) iterator.next();
            operations.put(supportedString, operationImpl);

        }
    }
}
