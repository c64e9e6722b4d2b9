/*
 * Lays out a business card page and styles it from the theme at construction. Three views get
 * theme backgrounds, and eight text views get fonts and colors through styleText. Each text key
 * names both the font and the color, so info1 to info4 share businessCardInfo and the two web
 * lines share businessCardWebInfo.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.ResourceIds;
import app.core.ResourceIds3;
import app.core.Theme;
import app.core.ThemeLoader;

/**
	A ContentView that displays in a business card form.
*/

public class PageBusinessCard extends FrameLayout {

	public PageBusinessCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(ResourceIds3.app_pagebusinesscard, this, true);
        bindStyles(context);
	}

	private void bindStyles(Context context) {
		Theme theme = ThemeLoader.getTheme(context);
		theme.applyBackground(context, findViewById(ResourceIds.background), "businessCardBackground");
		// Both divider lines read the same businessCardLine background key.
		theme.applyBackground(context, findViewById(ResourceIds.line1), "businessCardLine");
		theme.applyBackground(context, findViewById(ResourceIds.line2), "businessCardLine");
		styleText(theme, ResourceIds.title, "businessCardTitle");
		styleText(theme, ResourceIds.name, "businessCardName");
		styleText(theme, ResourceIds.info1, "businessCardInfo");
		styleText(theme, ResourceIds.info2, "businessCardInfo");
		styleText(theme, ResourceIds.info3, "businessCardInfo");
		styleText(theme, ResourceIds.info4, "businessCardInfo");
		styleText(theme, ResourceIds.web_info1, "businessCardWebInfo");
		styleText(theme, ResourceIds.web_info2, "businessCardWebInfo");
	}

	/**
	 * Looks up the text view by id inside this card, then applies the font and the color stored
	 * under the same style key.
	 */
	private void styleText(Theme theme, int id, String style) {
        TextView  tv = (TextView) findViewById(id);
        theme.applyFont(tv, style);
        int color = theme.getColor(style);
        tv.setTextColor(color);
	}

}
