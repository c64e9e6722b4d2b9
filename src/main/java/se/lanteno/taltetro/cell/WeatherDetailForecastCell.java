/*
 * Extends the weather forecast cell with two detail text lines and uses its own layout. The base
 * constructor calls getLayout, findViews and applyTheme, so these overrides run while the base
 * class is still being built.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.core.ResourceIds;
import app.core.ResourceIds3;
import app.core.Theme;

public class WeatherDetailForecastCell extends WeatherForecastCell {

    /**
     * These fields must stay without initializers. Java runs subclass field initializers after the
     * base constructor returns, so an initializer would overwrite the views found during that
     * constructor.
     */
    private TextView detailTextView;
    private TextView detailSubtextView;


    /**
        @param  context  Context object
        @param  attrs  View attributes for customization
    */
    public WeatherDetailForecastCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void findViews() {
        super.findViews();
        detailTextView = (TextView) findViewById(ResourceIds.detail_text);
        detailSubtextView = (TextView) findViewById(ResourceIds.detail_subtext);
    }

    @Override
    protected void applyTheme(Theme theme) {
        super.applyTheme(theme);

        theme.applyFont(detailTextView, "tableDetail");
        detailTextView.setTextColor(theme.getColor("tableDetail"));
        theme.applyFont(detailSubtextView, "tableDetail");
        detailSubtextView.setTextColor(theme.getColor("tableDetail"));
    }

    @Override
    protected int getLayout() { return ResourceIds3.app_weatherdetailforecastcell; }

}
