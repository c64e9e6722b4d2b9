/*
 * Passes the check to a ConfirmFieldsValidator built from the config's "confirmfields" object.
 * Without that object it always fails and returns the default error text. isValid builds a new
 * delegate on each call and keeps the last result in valid.
 */
package app.validation;

import org.json.JSONObject;

public class TransferValidator implements JsonValidator {

    private JSONObject confirmConfig;
    boolean hasConfig;
    boolean valid;

    public TransferValidator(JSONObject config) {
        confirmConfig = config.optJSONObject("confirmfields");
        hasConfig = confirmConfig != null;
    }

    @Override
    public String getErrorMessage() {
        if (!hasConfig)
            return "Failed to load valid configuration";
        return confirmConfig.optString("errormessage","Failed to load valid configuration");
    }

    @Override
    public boolean isValid(JSONObject data) {
        if (!hasConfig) {
            return false;
        }
        ConfirmFieldsValidator cfv = new ConfirmFieldsValidator(confirmConfig);
        valid = cfv.isValid(data);
        return valid;
    }

}
