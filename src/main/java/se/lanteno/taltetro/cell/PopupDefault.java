/*
 * Builds a popup view with a background, a title and a subtitle, styled from the theme once the
 * constructor has inflated the layout.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ResourceIds;
import app.core.ResourceIds3;
import app.core.Theme;
import app.core.ThemeLoader;

public class PopupDefault extends RelativeLayout {

    /**
        @param  context  Context object
        @param  attrs  View attributes for customization
    */
	public PopupDefault(Context context, AttributeSet attrs) {
		super(context, attrs);
        initViews(context);
	}

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(ResourceIds3.app_popupdefault, this, true);
        applyTheme(ThemeLoader.getTheme(context));
    }

    /**
     * Each part is looked up by id and skipped when absent, so a layout without a subtitle or a
     * background still styles the parts it has.
     */
    private void applyTheme(Theme theme) {
        View target = findViewById(ResourceIds.popup_background);
        if(target != null) {
            theme.applyBackground(getContext(), target, "popup");
        }
        TextView tv = (TextView) findViewById(ResourceIds.title);
        if(tv != null) {
            // The title and the subtitle each take their color and their font from one key,
            // popupTitle or popupSubtitle.
            tv.setTextColor(theme.getColor("popupTitle"));
            theme.applyFont(tv, "popupTitle");
        }
        tv = (TextView) findViewById(ResourceIds.subtitle);
        if(tv != null) {
            tv.setTextColor(theme.getColor("popupSubtitle"));
            theme.applyFont(tv, "popupSubtitle");
        }
    }

}
