/*
 * Lists forecast rows for a weather page, with rows that getRowView handles taking precedence. The
 * constructor starts from defaults for the cell layout, bindings and temperature units and lets
 * the page config and the weather content override them. It then builds the item list once from
 * sections, forecasts and boundary markers. getView binds each forecast item into a cell view with
 * alternating backgrounds.
 */
package app.ui2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.content.Content;
import app.content.ContentException;
import app.content.ContentList;
import app.core.LayoutIds;
import app.core.ScreenMode;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;
import se.lanteno.taltetro.cell.ForecastBinder;

public class WeatherForecastAdapter extends TableAdapter2 {
    private static final String TAG = "o1";

    private Context context;

    private Binder bindings =  null;
    private String cellLayout = "cell-weatherforecast";
    private String tempUnits = "celsius";

    private int itemHeight;
    private LayoutInflater inflater;
    private Theme styler;

    public WeatherForecastAdapter(Context context, JSONObject pageConfig, Content weather, ContentList forecasts, ScreenMode mode) {
        super();

        //Do default config.
        SectionResolver sections = null;

        //Check page config for overrides.
        JSONObject bIcon = null;
        JSONArray bLabel = null;

        this.context = context;
        setMode(mode);

        //Create styler
        styler = ThemeLoader.getTheme(context);

        //Create inflater
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null page config keeps every default: the "cell-weatherforecast" layout, empty
        // bindings, no sections and no boundary markers.
        if (pageConfig != null) {
            String lLayout = "layout";
            if (pageConfig.has(lLayout)) {
                JSONObject layout = pageConfig.optJSONObject(lLayout);
                if (layout != null) {
                    String lCell = "cell";
                    // The default "cell-weatherforecast" name is kept when "cell" is missing.
                    cellLayout = layout.optString(lCell, cellLayout);
                }
            }

            // A missing or unparsable "itembindings" array is logged and leaves bindings null,
            // which the empty Binder below then replaces.
            try {
                bindings = new Binder(pageConfig.getJSONArray("itembindings"));
                bindings.setMode(getMode());
            }
            catch (JSONException ex) {
                Log.e(TAG, "Could not parse bindings");
            }

            sections = new SectionResolver(context, pageConfig);

            // The object under "boundarymarker" and the array under "boundarymarkers" go to
            // buildItems; either is null when it is absent or of another type.
            String bIconKey = "boundarymarker";
            bIcon = pageConfig.optJSONObject(bIconKey);
            String bLabelKey = "boundarymarkers";
            bLabel = pageConfig.optJSONArray(bLabelKey);
        }

        if (weather != null) {
            String lUnitsKey = "tempUnits";
            tempUnits = weather.optString(lUnitsKey, tempUnits);

            String lForecastKey = "forecast";
            try {
                // A "forecast" list in the weather content replaces the forecasts argument; if
                // reading it throws, the argument is kept.
                forecasts = weather.getList(lForecastKey);
            }
            catch (ContentException ex) {
                Log.w("No forecasts in content", ex);
            }
        }

        //Provide default bindings in case definition is missing
        if (bindings == null) {
            bindings = new Binder(new ArrayList<ViewAction>());
        }

        bindings.setMode(mode);

        setItems(buildItems(sections, forecasts, bIcon, bLabel));

        // Row height for background drawing comes from the theme's listPreferredItemHeight, and -1
        // is used when the theme does not define it.
        TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{android.R.attr.listPreferredItemHeight});
        itemHeight = styledAttributes.getDimensionPixelSize(0, -1);
        styledAttributes.recycle();
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable or clickable.
        return false;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        //Look for header and footer first
        View result = getRowView(position, view, parent, inflater, styler, context);
        if (result != null) {
            return result;
        }

        //Create the cell view when none is recycled
        if (view == null) {
            view = ViewRegistry.getInstance().createCellView(context, parent, cellLayout, LayoutIds.weatherForecastCell, null, null, null);

            // Units are set only when a view is created, so a recycled view keeps the units it got
            // then, which are the same for the whole adapter.
            if (view instanceof ForecastBinder) {
                ((ForecastBinder)view).setTempUnits(tempUnits);
            }
        }

        Content t = (Content)getItem(position);
        bindings.bind(context, view, t);

        // Alternation follows the adapter position: position 0 uses "tableBackground", 1 uses
        // "tableBackgroundAlt", and 2 the first again.
        String bgColorKey = (position % 2 == 0) ? "tableBackground" : "tableBackgroundAlt";
        styler.applyBackgroundForHeight(context, view, bgColorKey, itemHeight);
        return view;
    }
}
