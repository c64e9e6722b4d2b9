/*
 * Maps "confirmfields", "checkamount" and "transfer" to validators built from the config. Any
 * other type, null included, logs a warning and gets a validator that accepts everything, so an
 * unknown type never fails validation.
 */
package app.validation;

import android.util.Log;

import org.json.JSONObject;

public abstract class ValidatorFactory {

    private static final String logTag = "l";

    public static JsonValidator createValidator(String type, JSONObject config) {
        if ("confirmfields".equals(type)) {
            return new ConfirmFieldsValidator(config);
        }
        else if ("checkamount".equals(type)) {
            return new AmountCheckValidator(config);
        }
        else if ("transfer".equals(type)) {
            return new TransferValidator(config);
        }
        else {
            Log.w(logTag, "Unsupported validator: " + type);
            return new PermissiveJsonValidator();
        }
    }
}
