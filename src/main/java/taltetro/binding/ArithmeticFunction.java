package taltetro.binding;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.content.Content;

/**
 * Applies "operator" (+, -, * or /) from left to right over the numbers the sources in the
 * "value" array resolve to. A whole result is returned as a Long, any other as a Double.
 */
public class ArithmeticFunction implements Resolver {

    private static final String TAG = "ArithmeticFunction";

    @Override
    public Set getDependencies(BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        HashSet result = new HashSet();
        JSONArray operands = keyBinding.optJSONArray(key);
        if (operands != null) {
            for (int i = 0; i < operands.length(); i++) {
                result.addAll(resolver.resolveTargets(operands.optString(i), input, key));
            }
        }
        return result;
    }

    /**
     * A missing operand array, an operand that is not a number or an unknown operator gives null.
     */
    @Override
    public Object evaluate(Context context, BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        JSONArray operands = keyBinding.optJSONArray(key);
        if (operands == null || operands.length() == 0) {
            return null;
        }
        String operator = keyBinding.optString("operator");
        double result = 0;
        for (int i = 0; i < operands.length(); i++) {
            String text = BindingResolver.resolveTextSource(context, operands.optString(i), input);
            double number;
            try {
                number = Double.parseDouble(text);
            } catch (NumberFormatException | NullPointerException ex) {
                Log.e(TAG, "Not a number: " + text);
                return null;
            }
            if (i == 0) {
                result = number;
            } else if ("+".equals(operator)) {
                result += number;
            } else if ("-".equals(operator)) {
                result -= number;
            } else if ("*".equals(operator)) {
                result *= number;
            } else if ("/".equals(operator)) {
                result /= number;
            } else {
                Log.e(TAG, "Unknown operator: " + operator);
                return null;
            }
        }
        if (result == Math.rint(result) && !Double.isInfinite(result)) {
            return (long) result;
        }
        return result;
    }

    @Override
    public String type() {
        return "arithmetic";
    }
}
