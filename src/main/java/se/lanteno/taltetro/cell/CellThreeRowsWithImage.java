/*
 * Builds a list cell with a title and three subtitle rows and styles it from the app theme as it
 * is constructed. The constructor inflates the layout into this view, loads the theme and passes
 * it to bindStyles, which maps each text view id to a theme style key.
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

public class CellThreeRowsWithImage extends RelativeLayout {

    /**
        @param  context  Context object
        @param  attrs  View attributes for customization
    */
	public CellThreeRowsWithImage(Context context, AttributeSet attrs) {
		super(context, attrs);
        initViews();
	}

    private void initViews() {
        // Inflation must come first, because bindStyles looks its views up by id inside this cell.
        LayoutInflater.from(getContext()).inflate(ResourceIds3.app_tablecellthreerowswithimage, this, true);
        bindStyles(ThemeLoader.getTheme(getContext()));
    }

    protected void bindStyles(Theme theme) {
        ViewStyler viewStyler = new ViewStyler(getContext(), theme, this);
        // All three subtitle rows use the single threeRowsSubtitle key, so they look alike; the
        // title has its own key.
        viewStyler.setTextStyle(ResourceIds.title, "threeRowsTitle");
        viewStyler.setTextStyle(ResourceIds.row_subtitle1, "threeRowsSubtitle");
        viewStyler.setTextStyle(ResourceIds.row_subtitle2, "threeRowsSubtitle");
        viewStyler.setTextStyle(ResourceIds.row_subtitle3, "threeRowsSubtitle");
    }

}
