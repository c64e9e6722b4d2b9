/*
 * Builds a two-column list cell. The layout is inflated into this view, then the theme is loaded
 * and bindStyles styles the left title and subtitle, the right title and subtitle, and a
 * disclosure indicator image.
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

public class CellTwoColumns extends RelativeLayout {

    /**
        @param  context  Context object
        @param  attrs  View attributes for customization
    */
	public CellTwoColumns(Context context, AttributeSet attrs) {
		super(context, attrs);
        initViews();
	}

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(ResourceIds3.app_tablecelltwocolumns, this, true);
        bindStyles(ThemeLoader.getTheme(getContext()));
    }

    /**
     * Protected, so a subclass can change the keys. It runs from the constructor after inflation,
     * so every id it styles already exists.
     */
    protected void bindStyles(Theme theme) {
        ViewStyler viewStyler = new ViewStyler(getContext(), theme, this);
        viewStyler.setTextStyle(ResourceIds.title, "tableText");
        viewStyler.setTextStyle(ResourceIds.subtitle, "tableDetail");
        viewStyler.setTextStyle(ResourceIds.right_title, "rightTableText");
        viewStyler.setTextStyle(ResourceIds.right_subtitle, "rightTableDetail");
        viewStyler.setImage(ResourceIds.disclosure_indicator, "disclosureIndicator");
    }

}
