/*
 * Shows up to four forecast rows from the "forecast" list of a Content document. setWeather
 * removes the old rows, then each new row is inflated, given an alternating background, bound
 * through WeatherViewUtils using the document's "tempUnits", themed and appended. A row that
 * throws while binding is logged and left out, so the remaining rows still appear.
 */
package se.lanteno.taltetro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.content.Content;
import app.content.ContentException;
import app.content.ContentList;

import app.core.Layouts;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewIds;

import app.util.WeatherViewUtils;

public class WeatherForecastsView extends LinearLayout {

    private static final String TAG = WeatherForecastsView.class.getSimpleName();

    public WeatherForecastsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A ContentException from getList reaches setWeather's caller after the old rows are already
     * removed, leaving this view empty.
     */
    private void populateForecasts(Content data) throws ContentException {
        ContentList forecastData = data.getList("forecast");

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Theme theme = ThemeLoader.getTheme(getContext());

        // The row count is capped: 6 forecasts give 4 rows, 2 give 2. Rows are inflated without
        // attaching, so a row is added only after binding succeeds.
        for (int n = 0, i = Math.min(forecastData.size(), 4); n < i; n++) {
            View forecastView = inflater.inflate(Layouts.component_weather_forecast, this, false);

            // Rows 0 and 2 get "weatherBackground", rows 1 and 3 get "weatherBackgroundAlt".
            String bgStyle = n % 2 == 0 ? "weatherBackground" : "weatherBackgroundAlt";
            theme.applyBackground(getContext(), forecastView, bgStyle);

            try {
                Content forecast = forecastData.get(n);
                // The unit string is read from the whole document for each row, so a missing
                // "tempUnits" makes every row fail and get skipped.
                WeatherViewUtils.bindWeather(getContext(), theme, forecastView, forecast, data.getString("tempUnits"));
                applyForecastTheme(forecastView, theme);

                addView(forecastView);
            } catch (Exception e) {
                Log.e(TAG, "Could not populate forecast", e);
            }
        }
    }

    private void applyForecastTheme(View view, Theme theme) {
        TextView day = (TextView)view.findViewById(ViewIds.dayText);
        TextView temp = (TextView)view.findViewById(ViewIds.forecastTempText);
        TextView length = (TextView)view.findViewById(ViewIds.lengthText);

        if (theme.hasFont("tableText")) {
            theme.applyFont(day, "tableText");
        }
        if (theme.hasFont("tableDetail")) {
            theme.applyFont(temp, "tableDetail");
            theme.applyFont(length, "tableDetail");
        }
        if (theme.hasColor("tableText")) {
            day.setTextColor(theme.getColor("tableText"));
            temp.setTextColor(theme.getColor("tableText"));
            length.setTextColor(theme.getColor("tableText"));
        }
    }

    public void setWeather(Content data) throws ContentException {
        removeAllViews();
        populateForecasts(data);
    }
}
