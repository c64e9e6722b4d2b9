/*
 * Linear layout for wind details that inflates its fixed layout into itself during construction
 * and applies the theme's text styles. It holds two titles, each followed by two subtitles. All
 * titles share one style key and all subtitles share another.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewStyler;

public class WeatherWindCell extends LinearLayout {


    public WeatherWindCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(ResourceIds3.weatherWindCell, this, true);
        applyTheme(ThemeLoader.getTheme(getContext()));
    }

    /**
     * Protected, so a subclass may override it, but it is called from the constructor before that
     * subclass's fields are initialised.
     */
    protected void applyTheme(Theme theme) {
        ViewStyler s = new ViewStyler(getContext(), theme, this);

        // The first title and its two subtitles.
        s.setTextStyle(ResourceIds2.windTitle, "weatherWindTitle");
        s.setTextStyle(ResourceIds2.windSubtitle, "weatherWindSubtitle");
        s.setTextStyle(ResourceIds2.secondWindSubtitle, "weatherWindSubtitle");

        // The second title and its two subtitles, using the same keys as the first group.
        s.setTextStyle(ResourceIds2.secondWindTitle, "weatherWindTitle");
        s.setTextStyle(ResourceIds2.thirdWindSubtitle, "weatherWindSubtitle");
        s.setTextStyle(ResourceIds2.fourthWindSubtitle, "weatherWindSubtitle");
    }
}
