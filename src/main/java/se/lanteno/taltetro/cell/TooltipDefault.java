/*
 * Builds a tooltip with text and an optional icon, styled from the theme when constructed. The
 * icon view is hidden right after inflation and becomes visible only if the theme supplies a
 * tooltipIcon drawable, so a theme without one shows the text alone.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

import app.core.ResourceIds;
import app.core.ResourceIds3;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewStyler;

public class TooltipDefault extends RelativeLayout {

    private static final String TAG = TooltipDefault.class.getSimpleName();

    /**
     * Cached before bindTooltip runs, because bindTooltip sets this view's image and visibility.
     */
    private ImageView iconView;

    /**
        @param  context  Context object
        @param  attrs  View attributes for customization
    */
    public TooltipDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(ResourceIds3.app_tooltipdefault, this, true);
        iconView = (ImageView) findViewById(ResourceIds.tooltip_icon);
        iconView.setVisibility(GONE);
        bindTooltip();
    }

    private void bindTooltip() {
        Theme theme = ThemeLoader.getTheme(getContext());

        // The background goes on this whole view, not on a child of the layout.
        theme.applyBackground(getContext(), this, "tooltipBackground");

        ViewStyler viewStyler = new ViewStyler(getContext(), theme, this);
        viewStyler.setTextStyle(ResourceIds.tooltip_text, "tooltipText");

        try {
            Drawable icon = theme.getImageDrawable(getContext(), "tooltipIcon");
            if (icon != null) {
                iconView.setImageDrawable(icon);
                iconView.setVisibility(VISIBLE);
            }
        } catch (IOException e) {
            Log.d(TAG, "Could not find a tooltipIcon, keeping icon hidden.");
        }
    }

}
