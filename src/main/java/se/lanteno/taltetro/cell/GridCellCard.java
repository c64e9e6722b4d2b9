/*
 * Builds a grid card item that inflates its layout and then styles a title and a subtitle with the
 * gridCard theme keys during construction.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.core.ResourceIds;
import app.core.ResourceIds3;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewStyler;

public class GridCellCard extends FrameLayout {

    /**
        @param  context  Context object
        @param  attrs  View attributes for customization
    */
	public GridCellCard(Context context, AttributeSet attrs) {
		super(context, attrs);
        initViews();
	}

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(ResourceIds3.app_gridcellcard, this, true);
        bindStyles();
    }

    /**
     * Loads the theme itself from this view's context instead of taking it as an argument. It has
     * to run after inflation so the title and subtitle ids resolve.
     */
    private void bindStyles() {
        Theme theme = ThemeLoader.getTheme(getContext());
        ViewStyler viewStyler = new ViewStyler(getContext(), theme, this);
        viewStyler.setTextStyle(ResourceIds.title, "gridCardTitle");
        viewStyler.setTextStyle(ResourceIds.subtitle, "gridCardSubtitle");
    }

}
