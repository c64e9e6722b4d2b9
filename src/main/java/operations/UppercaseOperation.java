/*
 * Uppercases String values for the operation name uppercase and passes any other value through
 * untouched.
 */
package operations;

import app.util.SetUtils;

import java.util.Set;

import org.json.JSONObject;

/**
 * Converts all letters to uppercase.
 */
class UppercaseOperation implements TransformOperation {

    private final Set supportedOperations = SetUtils.setOf(
            "uppercase"
    );

    @Override
    public Set getOperations() {
        return supportedOperations;
    }

    @Override
    public Object apply(JSONObject operation, Object value) {
        // toUpperCase() without a locale follows the default locale, so results can differ by
        // device language.
        return value instanceof String ? ((String) value).toUpperCase() : value;
    }
}
