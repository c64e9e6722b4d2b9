/*
 * Frame layout for a weather page that inflates its fixed layout into itself on construction and
 * styles it from the current theme. Name views, a big text view, medium text views and six small
 * text views get text styles, with views of the same role sharing one style key. The top
 * background view gets a theme background.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewStyler;

public class WeatherPage extends FrameLayout {


    public WeatherPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        // With a non-null root and no attach flag, inflate attaches the inflated views to this
        // frame, the same as passing true.
        LayoutInflater.from(getContext()).inflate(ResourceIds3.weatherPage, this);
        applyTheme(ThemeLoader.getTheme(getContext()));
    }

    /**
     * Private and called only from the constructor, so the styling is applied once, when the page
     * is created.
     */
    private void applyTheme(Theme theme) {
        ViewStyler s = new ViewStyler(getContext(), theme, this);

        // The current name has its own style key, while primary and secondary names share one key,
        // so changing that key restyles both.
        s.setTextStyle(ResourceIds2.currentName, "weatherpageNameCurrent");
        s.setTextStyle(ResourceIds2.primaryNames, "weatherpageNames");
        s.setTextStyle(ResourceIds2.secondaryNames, "weatherpageNames");

        s.setTextStyle(ResourceIds2.bigText, "weatherpageBigText");
        s.setTextStyle(ResourceIds2.mediumText, "weatherpageMediumText");
        s.setTextStyle(ResourceIds2.secondaryMediumText, "weatherpageMediumText");

        // All six small text views share one key.
        s.setTextStyle(ResourceIds2.firstSmallText, "weatherpageSmallText");
        s.setTextStyle(ResourceIds2.secondSmallText, "weatherpageSmallText");
        s.setTextStyle(ResourceIds2.thirdSmallText, "weatherpageSmallText");
        s.setTextStyle(ResourceIds2.fourthSmallText, "weatherpageSmallText");
        s.setTextStyle(ResourceIds2.fifthSmallText, "weatherpageSmallText");
        s.setTextStyle(ResourceIds2.sixthSmallText, "weatherpageSmallText");

        // topBackground is looked up in this page's inflated layout and passed to the theme
        // together with its background key.
        View layout = findViewById(ResourceIds2.topBackground);
        theme.applyBackground(getContext(), layout, "weatherpageBackgroundTop");
    }
}
