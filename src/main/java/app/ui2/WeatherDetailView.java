/*
 * Shows a weather source caption, a source link binding and a localized last-updated line.
 * Construction inflates the layout, finds the caption and updated views and styles them from the
 * theme. setWeather then binds the content through a freshly built Binder and formats the
 * "lastUpdated" timestamp. The binder's mode comes from originAffinity, so setOriginAffinity must
 * be called before setWeather to take effect.
 */
package app.ui2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.content.Content;
import app.core.LayoutIds;
import app.core.LocalizationManager;
import app.core.ScreenMode;
import app.core.StringIds;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewAction;
import app.core.ViewIds;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Binder;

public class WeatherDetailView extends LinearLayout {
    private static final String TAG = "q1";

    private TextView captionView;
    private TextView updatedView;

    private ScreenMode originAffinity = ScreenMode.UNKNOWN;

    private Theme styler;

    public WeatherDetailView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Builds two view actions: the caption looked up from "sourceCaption", and one keyed by TAG,
     * which init also sets as this view's tag, with no lookup value, the literal intent "view-web"
     * and a fallback lookup of "sourceLink". If building fails midway, the Binder gets only the
     * actions added so far.
     */
    private Binder createBindings() {
        ArrayList items = new ArrayList();
        try {
            items.add(lookupBinding("sourceCaption"));
            items.add(createBinding(TAG, (String)null, "view-web", "sourceLink"));
        }
        catch (JSONException ex) {
            Log.e(TAG, "Could not create bindings", ex);
        }
        return new Binder(items);
    }

    private ViewAction lookupBinding(String id) throws JSONException {
        return createBinding(id, id, (String)null, (String)null);
    }

    /**
     * The binding and fallback are typed "lookup" and the intent "literal"; a null intent or
     * fallback stays null rather than becoming an object, and a null binding value leaves "value"
     * unset, since JSONObject.put with null removes the key.
     */
    private ViewAction createBinding(String id, String binding, String intent, String fallback) throws JSONException {
        JSONObject intentData = null;
        JSONObject fallbackData = null;

        JSONObject bindingData = new JSONObject();
        bindingData.put("type", "lookup");
        bindingData.put("value", binding);

        if (intent != null) {
            intentData = new JSONObject();
            intentData.put("type", "literal");
            intentData.put("value", intent);
        }

        if (fallback != null) {
            fallbackData = new JSONObject();
            fallbackData.put("type", "lookup");
            fallbackData.put("value", fallback);
        }

        return new ViewAction(id, bindingData, intentData, fallbackData);
    }

    private void bindViews() {
        captionView = (TextView)findViewById(ViewIds.caption);
        updatedView = (TextView)findViewById(ViewIds.lastUpdated);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.weatherDetail, this, true);
        setOrientation(VERTICAL);

        bindViews();

        setTag(TAG);

        styler = ThemeLoader.getTheme(context);
        applyStyle(styler);
    }

    /**
     * Font and color are each applied only when the theme defines the key; otherwise the inflated
     * layout's styling stays.
     */
    private void applyStyle(Theme styler) {
        String dKey = "tableDetail";
        if (styler.hasFont(dKey)) {
            styler.applyFont(this.updatedView, dKey);
            styler.applyFont(this.captionView, dKey);
        }

        String lKey = "tableText";
        if (styler.hasColor(lKey)) {
            int color = styler.getColor(lKey);
            this.updatedView.setTextColor(color);
            this.captionView.setTextColor(color);
        }
    }

    public void setOriginAffinity(ScreenMode mode) {
        this.originAffinity = mode;
    }

    public void setWeather(Content content) {
        if (content == null) {
            Log.w(TAG, "Null weather");
            return;
        }

        // A new Binder is built on every call, so the originAffinity set at that moment is used.
        Binder bindings = createBindings();
        bindings.setMode(originAffinity);

        bindings.bind(getContext(), this, content);

        String uKaey = "lastUpdated";
        String lastUpdated = content.getString(uKaey);

        if (lastUpdated != null) {
            // Parses in the default time zone, ignores any text after the seconds, then prints the
            // date and time in the app's locale; a value that is missing or fails to parse clears
            // the line.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                Date t = format.parse(lastUpdated);

                Locale locale = LocalizationManager.getInstance().getLocale();
                DateFormat f = DateFormat.getDateInstance(DateFormat.SHORT, locale);
                DateFormat tF = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
                String updatedText = getResources().getString(StringIds.lastUpdatedFormat, f.format(t), tF.format(t));
                updatedView.setText(updatedText);
            }
            catch (ParseException ex) {
                Log.e(TAG, "Could not parse date", ex);
                updatedView.setText("");
            }
        }
        else {
            updatedView.setText("");
        }
    }
}
