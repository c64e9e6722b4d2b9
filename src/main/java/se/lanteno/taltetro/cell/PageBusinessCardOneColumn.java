/*
 * Lays out a one-column business card page and styles it from the theme when constructed. The
 * background view gets a theme background, and the title, the name, four info lines and two web
 * lines get text styles through a ViewStyler.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.core.ResourceIds;
import app.core.ResourceIds3;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewStyler;

public class PageBusinessCardOneColumn extends FrameLayout {

    /**
        @param  context  Context object
        @param  attrs  View attributes for customization
    */
	public PageBusinessCardOneColumn(Context context, AttributeSet attrs) {
		super(context, attrs);
        initViews(context);
	}

    private void initViews(Context context) {
        // With attachToRoot set to true, inflate returns the root it was given, so view is this
        // card itself and the ViewStyler searches the whole card.
        View view = LayoutInflater.from(context).inflate(ResourceIds3.app_pagebusinesscardonecolumn, this, true);
        bindStyles(context, view);
    }

    private void bindStyles(Context context, View view) {
        Theme theme = ThemeLoader.getTheme(context);
        ViewStyler viewStyler = new ViewStyler(context, theme, view);
        // Unlike PageBusinessCard, this layout styles no divider lines; only the background view
        // gets a theme background.
        theme.applyBackground(context, findViewById(ResourceIds.background), "businessCardBackground");
        viewStyler.setTextStyle(ResourceIds.title, "businessCardTitle");
        viewStyler.setTextStyle(ResourceIds.name, "businessCardName");
        viewStyler.setTextStyle(ResourceIds.info1, "businessCardInfo");
        viewStyler.setTextStyle(ResourceIds.info2, "businessCardInfo");
        viewStyler.setTextStyle(ResourceIds.info3, "businessCardInfo");
        viewStyler.setTextStyle(ResourceIds.info4, "businessCardInfo");
        viewStyler.setTextStyle(ResourceIds.web_info1, "businessCardWebInfo");
        viewStyler.setTextStyle(ResourceIds.web_info2, "businessCardWebInfo");
    }

}
