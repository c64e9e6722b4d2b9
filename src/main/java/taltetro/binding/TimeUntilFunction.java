package taltetro.binding;

import android.content.Context;

import java.text.ParseException;
import java.util.Collections;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.content.Content;
import app.logging.Logger;
import app.util.RelativeTime;
import app.util.SetUtils;

public class TimeUntilFunction implements Resolver {

    /**
     * Both "value" and "dateformat" must be present; if either is missing, no dependencies are
     * reported.
     */
    @Override public Set getDependencies(BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        try {
            return SetUtils.setOf(keyBinding.getString("value"), keyBinding.getString("dateformat"));
        } catch (JSONException ex) {
            return Collections.emptySet();
        }
    }

    /**
     * Same resolution as timesince, but the parsed epoch milliseconds go to formatTimeBetween. Any
     * caught failure returns null.
     */
    @Override public Object evaluate(Context context, BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        try {
            return RelativeTime.formatTimeBetween(DateFormatFactory.getDateFormat(BindingResolver.resolveTextSource(context, keyBinding.getString("dateformat"), input)).parse(BindingResolver.resolveTextSource(context, keyBinding.getString("value"), input)).getTime(), false);
        } catch (JSONException ex) {
            Logger.error(ex, "Could not resolve configuration: " + keyBinding);
        } catch (ParseException ex) {
            Logger.error(ex, "Failed to parse date from value: " + keyBinding.optString("value"));
        } catch (NullPointerException ex) {
            Logger.error(ex, "Can't parse null value: " + keyBinding.optString("value"));
        } catch (IllegalArgumentException ex) {
            Logger.error(ex, "Invalid date format: " + keyBinding.optString("dateformat"));
        }
        return null;
    }

    @Override public String type() {
        return "timeuntil";
    }

}
