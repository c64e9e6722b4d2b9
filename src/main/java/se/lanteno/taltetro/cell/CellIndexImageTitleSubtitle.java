package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.core.ResourceIds;
import app.core.ResourceIds3;
import app.core.Theme;

/**
	Base table view cell, with a leading image, title and subtitle
*/

public class CellIndexImageTitleSubtitle extends TableCell {

	/**
		@param  context  Context object 
		@param  attrs  View attributes for customization
	*/
	public CellIndexImageTitleSubtitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayout() {
		return ResourceIds3.app_tablecellindeximagetitlesubtitle;
	}

	@Override
	protected void applyTheme(Theme theme) {
		// The base styling runs first so that the title settings below override it.
		super.applyTheme(theme);
		TextView titleText = (TextView) findViewById(ResourceIds.index_title);
		// A layout without the index title keeps only the base styling.
		if (titleText == null) return;
		theme.applyFont(titleText, "title");
		// Without a "tableText" color, the title keeps the color it already had from the layout or
		// from the base styling.
		if(theme.hasColor("tableText")) {
			titleText.setTextColor(theme.getColor("tableText"));
		}
	}

}
