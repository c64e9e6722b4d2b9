/*
 * Shows the current weather from a Content document. On construction it inflates its layout into
 * itself, caches the child views and styles them from the context's theme. setWeather first runs a
 * freshly built Binder over the whole document, using the screen mode from setOriginAffinity. It
 * then fills the condition icon, wind, precipitation, temperature and description from the
 * "current" sub-document. The affinity therefore only takes effect if it is set before setWeather
 * is called.
 */
package se.lanteno.taltetro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.content.Content;

import app.core.Layouts;
import app.core.ScreenMode;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewAction;
import app.core.ViewIds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Binder;

import app.util.WeatherViewUtils;

public class WeatherCurrentConditionsView extends LinearLayout {

    private static final String TAG = WeatherCurrentConditionsView.class.getSimpleName();

    private TextView descriptionView;
    private TextView windView;
    private TextView temperatureView;
    private TextView captionView;
    private TextView precipitationView;

    private ImageView conditionIconView;
    private ImageView precipitationIconView;
    private ImageView windIconView;

    private Theme theme;
    /**
     * Passed to the Binder on every setWeather call; stays UNKNOWN until setOriginAffinity is
     * called.
     */
    private ScreenMode originAffinity = ScreenMode.UNKNOWN;

    public WeatherCurrentConditionsView(Context context) {
        super(context);
        init(context);
    }

    public WeatherCurrentConditionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * A new Binder is built per setWeather call. If a put throws, the error is logged and the
     * Binder still gets whatever bindings were added before the failure, possibly none.
     */
    private Binder buildBindings() {
        List<ViewAction> actions = new ArrayList<>();

        try {
            actions.add(createLookupBinding("location"));

            // Uses this view's tag as the id, a lookup source with no key (org.json's put with a
            // null value leaves the key out), the literal "view-web" and a target looked up from
            // "sourceLink".
            actions.add(createBinding(TAG, null, "view-web", "sourceLink"));
        } catch (JSONException e) {
            Log.e(TAG, "Could not create bindings", e);
        }
        return new Binder(actions);
    }

    private ViewAction createLookupBinding(String key) throws JSONException {
        return createBinding(key, key, null, null);
    }

    /**
     * The source is always a lookup. The value config exists only for a non-null literal, and the
     * target config only for a non-null action value; otherwise null is passed. Example:
     * createLookupBinding("location") gives id "location", source
     * {"type":"lookup","value":"location"}, and null value and target.
     */
    private ViewAction createBinding(String id, String lookupKey, String literalValue, String actionValue) throws JSONException {
        JSONObject actionSource = new JSONObject();
        actionSource.put("type", "lookup");
        actionSource.put("value", lookupKey);
        JSONObject actionValueConfig = null;
        if (literalValue != null) {
            actionValueConfig = new JSONObject();
            actionValueConfig.put("type", "literal");
            actionValueConfig.put("value", literalValue);
        }
        JSONObject actionTargetConfig = null;
        if (actionValue != null) {
            actionTargetConfig = new JSONObject();
            actionTargetConfig.put("type", "lookup");
            actionTargetConfig.put("value", actionValue);
        }
        return new ViewAction(id, actionSource, actionValueConfig, actionTargetConfig);
    }

    private void bindViews() {
        descriptionView = (TextView)findViewById(ViewIds.descriptionView);
        precipitationView = (TextView)findViewById(ViewIds.precipitationText);
        temperatureView = (TextView)findViewById(ViewIds.tempText);
        captionView = (TextView)findViewById(ViewIds.captionView);
        conditionIconView = (ImageView)findViewById(ViewIds.conditionIcon);
        windView = (TextView)findViewById(ViewIds.windText);

        precipitationIconView = (ImageView)findViewById(ViewIds.precipitationIcon);
        windIconView = (ImageView)findViewById(ViewIds.windIcon);
    }

    /**
     * Order matters here. The layout must be inflated into this view before bindViews can find the
     * children, and bindViews must run before applyTheme styles them. The theme is also kept for
     * loading condition icons in setWeather.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(Layouts.view_current_weather, this, true);

        setOrientation(VERTICAL);
        setTag(TAG);
        bindViews();

        theme = ThemeLoader.getTheme(context);
        applyTheme(theme);
    }

    /**
     * Each font or color is applied only when the theme defines its key; otherwise the layout's
     * own styling stays.
     */
    private void applyTheme(Theme theme) {
        if (theme.hasFont("tableDetail")) {
            theme.applyFont(descriptionView, "tableDetail");
            theme.applyFont(windView, "tableDetail");
            theme.applyFont(precipitationView, "tableDetail");
        }
        // The temperature falls back to the "title" font with the "tableText" color. The
        // "weatherTemperature" color is used only when the matching font also exists.
        if (theme.hasFont("weatherTemperature")) {
            theme.applyFont(temperatureView, "weatherTemperature");
            if (theme.hasColor("weatherTemperature")) {
                temperatureView.setTextColor(theme.getColor("weatherTemperature"));
            }
        } else if (theme.hasFont("title")) {
            theme.applyFont(temperatureView, "title");
            if (theme.hasColor("tableText")) {
                temperatureView.setTextColor(theme.getColor("tableText"));
            }
        }
        if (theme.hasFont("tableText")) {
            theme.applyFont(captionView, "tableText");
        }

        if (theme.hasColor("tableText")) {
            precipitationView.setTextColor(theme.getColor("tableText"));
            windView.setTextColor(theme.getColor("tableText"));
            captionView.setTextColor(theme.getColor("tableText"));
            descriptionView.setTextColor(theme.getColor("tableText"));
        }

        // Icons are replaced only when the theme returns a drawable. An IOException on the wind
        // icon also skips the precipitation icon, leaving both as the layout set them.
        try {
            Drawable iconWind = theme.getImageDrawable(getContext(), "iconwind");
            if (iconWind != null) {
                windIconView.setImageDrawable(iconWind);
            }

            Drawable iconPrecipitation = theme.getImageDrawable(getContext(), "iconprecipitation");
            if (iconPrecipitation != null) {
                precipitationIconView.setImageDrawable(iconPrecipitation);
            }
        } catch (IOException ioe) {
            Log.e(TAG, "Could not load image", ioe);
        }
    }

    public void setOriginAffinity(ScreenMode mode) {
        originAffinity = mode;
    }

    /**
     * A null document is logged and ignored, leaving the previously shown values in place.
     */
    public void setWeather(Content weather) {
        if (weather == null) {
            Log.w(TAG, "Null weather");
            return;
        }

        Binder binder = buildBindings();
        binder.setMode(originAffinity);
        binder.bind(getContext(), this, weather);

        Content currentWeather = weather.getDocument("current");

        conditionIconView.setImageDrawable(WeatherViewUtils.loadConditionIcon(getContext(), theme, currentWeather.getInt("condition")));

        // A null field is shown as an empty string, so text from an earlier call is cleared rather
        // than kept.
        String wind = currentWeather.optString("wind");
        windView.setText(wind == null ? "" : wind);

        String precipitation = currentWeather.optString("precipitation");
        precipitationView.setText(precipitation == null ? "" : precipitation);

        String temp = currentWeather.optString("temp");
        // The unit symbol comes from "tempUnits" at the top level of the document, not from
        // "current", and is appended directly. For example, temp "12" is shown as "12" followed by
        // whatever tempUnitSymbol returns.
        if (temp != null) {
            temperatureView.setText(temp + WeatherViewUtils.tempUnitSymbol(weather.optString("tempUnits")));
        } else {
            temperatureView.setText("");
        }

        String description = currentWeather.optString("description");
        descriptionView.setText(description != null ? description : "");
    }
}
