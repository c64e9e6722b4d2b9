/*
 * Fills a weather item view from a Content record and maps numeric condition codes to icons.
 * bindWeather supplies a short weekday formatter and delegates to bindWeatherViews, which looks up
 * each known child view by id and fills only those present. loadConditionIcon prefers a theme icon
 * under the name that conditionIconName gives, and falls back to the bundled drawable from
 * conditionIconRes. Both switches cover the same codes, 1 to 23, with matching names.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.DrawableIds;
import app.core.StringIds;
import app.core.Theme;
import app.core.ViewIds;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import app.content.Content;
import app.content.ContentException;

public abstract class WeatherViewUtils {

	/**
	 * Log tag used when a theme icon fails to load.
	 */
	private static final String TAG = "u";

	public static void bindWeather(Context context, Theme theme, View view, Content content, String tunit)
			throws ParseException, ContentException {
		// EEE formats the parsed date as an abbreviated weekday name in the default locale.
		bindWeatherViews(context, theme, view, content, tunit, new SimpleDateFormat("EEE"));
	}

	public static void bindWeatherViews(
			Context context,
			Theme theme,
			View item,
			Content content,
			String tunit,
			SimpleDateFormat dateFormatter
	) throws ParseException, ContentException {
		TextView date = (TextView) item.findViewById(ViewIds.date);
		ImageView condIcon = (ImageView) item.findViewById(ViewIds.conditionIcon);
		TextView high = (TextView) item.findViewById(ViewIds.high);
		TextView low = (TextView) item.findViewById(ViewIds.low);
		TextView precip = (TextView) item.findViewById(ViewIds.precipitation);
		TextView wind = (TextView) item.findViewById(ViewIds.wind);
		TextView description = (TextView) item.findViewById(ViewIds.description);

		if (date != null) {
			// The content's date must be in yyyy-MM-dd form; any other form throws ParseException
			// out of this method.
			date.setText(dateFormatter.format(new SimpleDateFormat("yyyy-MM-dd").parse(content.getString("date"))));
		}

		if (condIcon != null) {
			condIcon.setImageDrawable(
					loadConditionIcon(context, theme, content.getInt("condition"))
			);
		}

		// The high and low values are passed as strings, together with the unit symbol, into
		// localized format resources.
		if (high != null) {
			high.setText(
					context.getResources().getString(StringIds.highTemperature,
							content.getString("high"),
							tempUnitSymbol(tunit)
					)
			);
		}

		if (low != null) {
			low.setText(
					context.getResources().getString(StringIds.lowTemperature,
							content.getString("low"),
							tempUnitSymbol(tunit)
					)
			);
		}

		if (precip != null) {
			precip.setText(content.getString("precipitation"));
		}

		if (wind != null) {
			wind.setText(content.getString("wind"));
		}

		if (description != null) {
			description.setText(content.getString("description"));
		}
	}

	/**
	 * Matches case-insensitively, so CELSIUS also works. Any other unit, or null, gives an empty
	 * symbol, leaving temperatures without a unit.
	 */
	public static String tempUnitSymbol(String tunit) {
		if ("celsius".equalsIgnoreCase(tunit)) {
			return "℃";
		}
		if ("fahrenheit".equalsIgnoreCase(tunit)) {
			return "℉";
		}
		return "";
	}

	/**
	 * The theme icon wins when it loads. A null image or an IOException falls back to the bundled
	 * drawable, and a code outside 1 to 23 gives null.
	 */
	public static Drawable loadConditionIcon(Context context, Theme theme, int code) {
		String conditionIconName = conditionIconName(code);
		if (conditionIconName != null) {
			try {
				Drawable image = theme.getImageDrawable(context, conditionIconName);
				if (image != null) {
					return image;
				}
			} catch (IOException e) {
				Log.e(TAG, "Could not load image", e);
			}
		}
		int conditionIconRes = conditionIconRes(code);
		if (conditionIconRes != -1) {
			return context.getResources().getDrawable(conditionIconRes);
		}
		return null;
	}

	/**
	 * Codes 1 to 23 map to drawables, several sharing an icon (9 and 10 both give rain). Any other
	 * code returns -1, which loadConditionIcon treats as no icon.
	 */
	public static int conditionIconRes(int qcc) {
		switch (qcc) {
			case 1:
				return DrawableIds.weatherSun;
			case 2:
				return DrawableIds.weatherFair;
			case 3:
				return DrawableIds.weatherPartCloud;
			case 4:
				return DrawableIds.weatherCloud;
			case 5:
				return DrawableIds.weatherShowers;
			case 6:
				return DrawableIds.weatherShowersThunder;
			case 7:
				return DrawableIds.weatherSleet;
			case 8:
				return DrawableIds.weatherSnow;
			case 9:
				return DrawableIds.weatherRain;
			case 10:
				return DrawableIds.weatherRain;
			case 11:
				return DrawableIds.weatherRainThunder;
			case 12:
				return DrawableIds.weatherSleet;
			case 13:
				return DrawableIds.weatherSnow;
			case 14:
				return DrawableIds.weatherSnowThunder;
			case 15:
				return DrawableIds.weatherFog;
			case 16:
				return DrawableIds.weatherSun;
			case 17:
				return DrawableIds.weatherPartCloud;
			case 18:
				return DrawableIds.weatherShowers;
			case 19:
				return DrawableIds.weatherSnow;
			case 20:
				return DrawableIds.weatherSleetThunder;
			case 21:
				return DrawableIds.weatherSnowThunder;
			case 22:
				return DrawableIds.weatherRainThunder;
			case 23:
				return DrawableIds.weatherSleetThunder;
		}
		return -1;
	}

	/**
	 * The names parallel conditionIconRes case by case and serve as the lookup names for theme
	 * images; any other code returns null.
	 */
	public static String conditionIconName(int qcc) {
		switch (qcc) {
			case 1:
				return "sun";
			case 2:
				return "fair";
			case 3:
				return "partcloud";
			case 4:
				return "cloud";
			case 5:
				return "showers";
			case 6:
				return "showers_thunder";
			case 7:
				return "sleet";
			case 8:
				return "snow";
			case 9:
				return "rain";
			case 10:
				return "rain";
			case 11:
				return "rain_thunder";
			case 12:
				return "sleet";
			case 13:
				return "snow";
			case 14:
				return "snow_thunder";
			case 15:
				return "fog";
			case 16:
				return "sun";
			case 17:
				return "partcloud";
			case 18:
				return "showers";
			case 19:
				return "snow";
			case 20:
				return "sleet_thunder";
			case 21:
				return "snow_thunder";
			case 22:
				return "rain_thunder";
			case 23:
				return "sleet_thunder";
		}
		return null;
	}
}
