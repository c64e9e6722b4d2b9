/*
 * Passes when the number at the data path named by the config's "amountcurrent" is at least the
 * number at "amountsubtract": 100 and 40 pass, 40 and 100 fail. A null config or data fails, and
 * so does a value that does not parse as a double.
 */
package app.validation;

import org.json.JSONObject;

import app.util.JsonUtils;

/**
 * Compares two numbers
 */
public class AmountCheckValidator implements JsonValidator  {

    private final JSONObject config;

    public AmountCheckValidator(JSONObject config) {
        this.config = config;
    }

    @Override
    public String getErrorMessage() {
        if (config == null)
            return "Failed to load valid configuration";
        // The config's "errormessage" overrides the default text.
        return config.optString("errormessage","Failed to load valid configuration");
    }

    @Override
    public boolean isValid(JSONObject data) {
        // On invalid data always return false directly
        if (config == null || data == null)
            return false;

        try {
            double current = Double.parseDouble(JsonUtils.getStringByPath(data, config.optString("amountcurrent")));
            double subtract = Double.parseDouble(JsonUtils.getStringByPath(data, config.optString("amountsubtract")));
            return current >= subtract;
        } catch (NumberFormatException e) {
        }
        // Reached when parsing throws NumberFormatException.
        return false;
    }

}
