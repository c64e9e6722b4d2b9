/*
 * Lowercases String values for the operation name lowercase and passes any other value through
 * untouched.
 */
package operations;

import app.util.SetUtils;

import java.util.Set;

import org.json.JSONObject;

/**
 * Converts all letters to lowercase.
 */
class LowercaseOperation implements TransformOperation {

    private final Set supportedOperations = SetUtils.setOf(
            "lowercase"
    );

    @Override
    public Set getOperations() {
        return supportedOperations;
    }

    @Override
    public Object apply(JSONObject operation, Object value) {
        // toLowerCase() without a locale follows the device's default locale.
        return value instanceof String ? ((String) value).toLowerCase() : value;
    }
}
