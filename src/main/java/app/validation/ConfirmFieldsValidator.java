/*
 * Passes only when the data holds non-empty, equal strings under the two keys named by the
 * config's "field" and "confirmfield". A null config or data fails, and "errormessage" overrides
 * the default text.
 */
package app.validation;

import org.json.JSONObject;

/**
 * Compares two strings inside some data
 */
public class ConfirmFieldsValidator implements JsonValidator  {

    private final JSONObject config;

    public ConfirmFieldsValidator(JSONObject config) {
        this.config = config;
    }

    @Override
    public String getErrorMessage() {
        if (config == null)
            return "Failed to load valid configuration";
        return config.optString("errormessage","Failed to load valid configuration");
    }

    @Override
    public boolean isValid(JSONObject data) {
        // On invalid data always return false directly
        if (config == null || data == null)
            return false;

        // optString falls back to null for a missing key, and a null value fails the check below.
        String main = data.optString(config.optString("field"), null);
        String confirm = data.optString(config.optString("confirmfield"), null);

        if (main == null || confirm == null || main.length() <= 0 || confirm.length() <= 0 || !main.equals(confirm)) {
            return false;
        }
        return true;
    }

}
