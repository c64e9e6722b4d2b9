/*
 * Accepts every object, null included, and returns null as its error message.
 */
package app.validation;

import org.json.JSONObject;

public class PermissiveJsonValidator implements JsonValidator {

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public boolean isValid(JSONObject object) {
        return true;
    }

}
