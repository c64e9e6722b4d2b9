/*
 * Builds a grid item with an upper subtitle, a title and a lower subtitle. It inflates its layout
 * and styles those three text views from the theme when constructed.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import app.core.ResourceIds;
import app.core.ResourceIds3;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewStyler;

/**
	Default collection view item used to display three different fields.
*/

public class GridCellLondon extends RelativeLayout {

	/**
		@param  context  Context object 
		@param  attrs  View attributes for customization
	*/
	public GridCellLondon(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(ResourceIds3.app_gridcelllondon, this, true);
		// Runs after inflation so the ids looked up during styling already exist.
		bindStyles(ThemeLoader.getTheme(getContext()));
	}

	private void bindStyles(Theme theme) {
		ViewStyler viewStyler = new ViewStyler(getContext(), theme, this);

		// The upper and lower subtitles share gridCellSubtitle, so changing that key in the theme
		// restyles both.
		viewStyler.setTextStyle(ResourceIds.upper_subtitle, "gridCellSubtitle");
		viewStyler.setTextStyle(ResourceIds.title, "gridCellTitle");
		viewStyler.setTextStyle(ResourceIds.subtitle, "gridCellSubtitle");
	}

}
