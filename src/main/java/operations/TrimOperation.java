/*
 * Strips leading and trailing whitespace from String values for the operation name trim; other
 * values pass through.
 */
package operations;

import app.util.SetUtils;

import java.util.Set;

import org.json.JSONObject;

/**
 * Removes leading and trailing whitespaces.
 */
class TrimOperation implements TransformOperation {

    private final Set supportedOperations = SetUtils.setOf(
            "trim"
    );

    @Override
    public Set getOperations() {
        return supportedOperations;
    }

    @Override
    public Object apply(JSONObject operation, Object value) {
        // trim() drops every character at or below U+0020 at both ends, control characters
        // included.
        return value instanceof String ? ((String) value).trim() : value;
    }
}
