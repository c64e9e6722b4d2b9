package taltetro.binding;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.content.Content;
import app.event.bus.EventReferences;
import app.util.SetUtils;

public class DateFormatFunction implements Resolver {

    private static final String TAG = "j";

    @Override
    public Set getDependencies(BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        try {
            return SetUtils.setOf(keyBinding.getString("value"));
        } catch (JSONException ex) {
            return Collections.emptySet();
        }
    }

    @Override
    public Object evaluate(Context context, BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        boolean strict = keyBinding.optBoolean("strict", false);
        String value = null;
        DateFormat formatter;

        try {
            if(input != null) {
                value = input.optString(keyBinding.getString("value"));
            }
            if (value == null) {
                value = EventReferences.resolveReference(context, keyBinding.getString("value"));
            }
            if (TextUtils.isEmpty(value)) {
                return null;
            }
            formatter = DateFormatFactory.getDateFormat(keyBinding.getString("in"));

            return DateFormatFactory.getDateFormat(keyBinding.getString("out")).format(formatter.parse(value));
        } catch (JSONException ex) {
            Log.e(TAG, "Could not format with binding: " + keyBinding, ex);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "Could not create dateformatter ", ex);
        } catch (ParseException ex) {
            // A parse failure with the default-locale formats is retried once with English-locale
            // formats for both "in" and "out".
            try {
                formatter = DateFormatFactory.getDateFormat(keyBinding.getString("in"), Locale.ENGLISH);

                return DateFormatFactory.getDateFormat(keyBinding.getString("out"), Locale.ENGLISH).format(formatter.parse(value));
            } catch (JSONException ex1) {
                Log.e(TAG, "Could not format with binding: " + keyBinding, ex1);
            } catch (IllegalArgumentException ex1) {
                Log.e(TAG, "Could not create dateformatter ", ex1);
            } catch (ParseException ex1) {
                Log.e(TAG, "Could not parse value as date", ex1);
            }
        }
        // If reading "value" failed, value is still null here, so non-strict mode also returns
        // null.
        if(strict) {
            return null;
        } else {
            return value;
        }
    }

    @Override
    public String type() {
        return "dateformat";
    }
}
