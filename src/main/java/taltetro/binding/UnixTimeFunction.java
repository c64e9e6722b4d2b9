package taltetro.binding;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.content.Content;
import app.util.SetUtils;

public class UnixTimeFunction implements Resolver {


    private static final String TAG = "n0";

    /**
     * The dependency is the raw string under the binding's own key; an empty string yields none.
     */
    @Override public Set getDependencies(BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        String value = keyBinding.optString(key);
        if(TextUtils.isEmpty(value)) {
            return Collections.emptySet();
        } else {
           return SetUtils.setOf(value);
        }
    }

    @Override public Object evaluate(Context context, BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        String timestamp = BindingResolver.resolveTextSource(context, keyBinding.optString(key), input);

        try {
            DateFormat formatter = DateFormatFactory.getDateFormat(keyBinding.getString("dateformat"));
            // The timestamp is read as epoch milliseconds, so "0" formats as the start of 1970
            // UTC. A null timestamp fails in parseLong and returns null.
            return formatter.format(new Date(Long.parseLong(timestamp)));
        } catch (NumberFormatException ex) {
            Log.e(TAG, "Could not parse date", ex);
        } catch (JSONException ex) {
            Log.e(TAG, "Could not read date format", ex);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "Invalid date format: " + keyBinding.optString("dateformat"), ex);
        }
        return null;
    }

    @Override public String type() {
        return "unixtime";
    }

}
