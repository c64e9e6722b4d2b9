/*
 * Shows an image page with a title, a caption and a toolbar, styled from the theme when
 * constructed. The theme is stored in a field right after inflation and applyTheme reads it from
 * there, so the field must be set before applyTheme runs.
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
	A ContentView that displays an image with a title and a caption.
*/

public class PageImage extends FrameLayout {

	private Theme		theme;

	public PageImage(Context context, AttributeSet attrs) {
		super(context, attrs);
        initViews(context);
	}

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(ResourceIds3.app_pageimage, this, true);
        theme = ThemeLoader.getTheme(context);
        applyTheme();
    }

	private void applyTheme() {
		// The title view gets a background from pageTitleBackground and, separately, its font and
		// color from pageTitle.
		theme.applyBackground(getContext(), findViewById(ResourceIds.title), "pageTitleBackground");

		TextView tv = (TextView) findViewById(ResourceIds.title);
		theme.applyFont(tv, "pageTitle");
		tv.setTextColor(theme.getColor("pageTitle"));

		tv = (TextView) findViewById(ResourceIds.caption);
		theme.applyFont(tv, "pageCaption");
		tv.setTextColor(theme.getColor("pageCaption"));

		theme.applyBackground(getContext(), findViewById(ResourceIds.toolbar), "pageToolbarBackground");
	}

}
