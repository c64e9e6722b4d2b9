/*
 * Builds a popup with a background and a title, inflated into a vertical linear layout and styled
 * from the theme in the constructor.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.ResourceIds;
import app.core.ResourceIds3;
import app.core.Theme;
import app.core.ThemeLoader;

public class PopupImageTitle extends LinearLayout {

    /**
        @param  context  Context object
        @param  attrs  View attributes for customization
    */
	public PopupImageTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
        initViews(context);
	}

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(ResourceIds3.app_popupimagetitle, this, true);
        // The orientation is set in code, so the children inflated into this layout stack
        // vertically.
        setOrientation(VERTICAL);
        applyTheme(ThemeLoader.getTheme(context));
    }

    /**
     * Only the background and the title are styled, and each is skipped when missing; the title
     * takes both its color and its font from popupTitle.
     */
    private void applyTheme(Theme theme) {
        View target = findViewById(ResourceIds.popup_background);
        if(target != null) {
            theme.applyBackground(getContext(), target, "popup");
        }
        TextView tv = (TextView) findViewById(ResourceIds.title);
        if(tv != null) {
            tv.setTextColor(theme.getColor("popupTitle"));
            theme.applyFont(tv, "popupTitle");
        }
    }

}
