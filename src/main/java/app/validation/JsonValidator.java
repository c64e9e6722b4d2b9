package app.validation;

import org.json.JSONObject;

/**
 * Base interface for validating data
 */
public interface JsonValidator {

    /**
     * Checks a whole data object.
     */
    boolean isValid(JSONObject value);

    String getErrorMessage();
}
