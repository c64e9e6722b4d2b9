/*
 * Shows one weather forecast row. The constructor inflates a layout, finds four labels, loads the
 * theme and a locale-aware weekday formatter, and styles the labels. Later, onContentBound passes
 * the content, the units and the formatter to WeatherViewUtils to fill the views. Subclasses can
 * change the layout through getLayout and extend findViews and applyTheme, all of which run from
 * the constructor.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.LocalizationManager;
import app.core.ResourceIds;
import app.core.ResourceIds3;
import app.core.Theme;
import app.core.ThemeLoader;
import se.lanteno.taltetro.Binder;
import app.util.WeatherViewUtils;
import app.content.Content;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
	Takes content and weather-specific properties and uses them to bind to some views specific to this domain.
*/

@SuppressWarnings("rawtypes")
public class WeatherForecastCell extends RelativeLayout implements ForecastBinder, ContentCallback {

	private static final String TAG = WeatherForecastCell.class.getSimpleName();

	private SimpleDateFormat dayFormat;
	/**
	 * Read only when content is bound, so setTempUnits affects bindings made after it is called.
	 */
	private String temperatureUnits = "celsius";

	private Theme theme;

	private TextView primaryLabel;
	private TextView secondaryLabel;
	private TextView tertiaryLabel;
	private TextView quaternaryLabel;

	/**
		@param  context  Context object
		@param  attrs  View attributes for customization
	*/
	public WeatherForecastCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	@Override
	public void onContentBound(Binder binder, List viewActions, Content content) {
		// Any failure during binding is logged together with the content and then swallowed,
		// leaving the labels as they were.
		try {
			WeatherViewUtils.bindWeatherViews(getContext(), theme, this, content, temperatureUnits, dayFormat);
		} catch (Exception e) {
			Log.e(TAG, "Could not bind forecast" + content, e);
		}
	}

    protected void findViews() {
        primaryLabel = (TextView) findViewById(ResourceIds.primary_label);
        secondaryLabel = (TextView) findViewById(ResourceIds.secondary_label);
        tertiaryLabel = (TextView) findViewById(ResourceIds.tertiary_label);
        quaternaryLabel = (TextView) findViewById(ResourceIds.quaternary_label);
    }

	protected void initialize(Context context) {
		// getLayout is called on the runtime class, so a subclass's layout is the one inflated
		// here. findViews must follow inflation and must come before applyTheme, which styles the
		// labels it found.
		LayoutInflater.from(context).inflate(getLayout(), this, true);
        findViews();
		theme = ThemeLoader.getTheme(context);
		LocalizationManager localizationManager = LocalizationManager.getInstance();
		Locale locale = localizationManager.getLocale();
		// EEEE gives the full weekday name, for example Monday, in the locale held at
		// construction; a later locale change does not reach this cell's formatter.
		dayFormat = new SimpleDateFormat("EEEE", locale);
		applyTheme(theme);
	}

	protected void applyTheme(Theme theme) {
		theme.applyFont(primaryLabel, "tableDetail");
		primaryLabel.setTextColor(theme.getColor("tableText"));
		theme.applyFont(secondaryLabel, "tableDetail");
		secondaryLabel.setTextColor(theme.getColor("tableText"));
		theme.applyFont(tertiaryLabel, "tableText");
		tertiaryLabel.setTextColor(theme.getColor("tableDetail"));
		theme.applyFont(quaternaryLabel, "tableDetail");
		quaternaryLabel.setTextColor(theme.getColor("tableText"));
	}

	protected int getLayout() {
		return ResourceIds3.app_weatherforecastcell;
	}

	@Override
	public void setTempUnits(String tempUnits) {
		this.temperatureUnits = tempUnits;
	}

}
