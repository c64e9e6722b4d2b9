/*
 * Shows a grid item with an image and a title. The title is styled from the theme at construction,
 * and a JSON configuration can set its alignment. The constructor inflates the layout, caches the
 * title view in titleView and then applies the theme; setConfiguration later uses the same cached
 * view.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.Configurable;
import app.core.ResourceIds;
import app.core.ResourceIds3;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewUtils;

import org.json.JSONObject;

/**
	Default collection view item used to display an image and a title
*/

public class GridCellImageTitle extends RelativeLayout implements Configurable {

	/**
	 * Found once after inflation, then shared by applyTheme and setConfiguration.
	 */
	private TextView  titleView;

	/**
		@param  context  Context object 
		@param  attrs  View attributes for customization
	*/
	public GridCellImageTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(ResourceIds3.app_gridcellimagetitle, this, true);
		titleView = (TextView) findViewById(ResourceIds.title);
        	applyTheme(ThemeLoader.getTheme(context));
	}

	@Override
	public void setConfiguration(JSONObject config) {
		// A null configuration leaves the current gravity unchanged.
		if (config == null) return;
		// A missing or unknown textAlignment falls back to LEFT. For example, {"textAlignment":2}
		// gives RIGHT, 1 gives CENTER, and 0, 5 or no key at all give LEFT.
		switch(config.optInt("textAlignment", 0)) {
		case 1: {
			titleView.setGravity(Gravity.CENTER);
			break;
		}
		case 2: {
			titleView.setGravity(Gravity.RIGHT);
			break;
		}
		default: {
			titleView.setGravity(Gravity.LEFT);
			break;
		}
		}
	}

	private void applyTheme(Theme theme) {
		
		// Skips all styling when the layout has no title view.
		if(titleView == null) return;
		
		theme.applyFont(titleView, "gridText");
		
		if(theme.hasColor("gridText")) {
			titleView.setTextColor(theme.getColor("gridText"));
		}
		
		// The background drawable is applied only when the theme defines gridTextBackground as a
		// color.
		if(theme.hasColor("gridTextBackground")) {
			Drawable drawable = theme.getBackground(getContext(), "gridTextBackground");
			ViewUtils.setBackgroundDrawable(titleView, drawable);
		}

	}

}
