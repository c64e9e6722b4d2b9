/*
 * Moves a custom view's background drawable onto the TabLayout and always clears the view's own
 * background, so the drawable is drawn once, behind the whole tab layout.
 */
package app.navigation;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

public final class TabBackgroundHelper {

    public static final TabBackgroundHelper INSTANCE;
    static {
        INSTANCE = new TabBackgroundHelper();
    }

    private TabBackgroundHelper() {
    }

    public static final void transferBackground(TabLayout tabLayout, final View customView) {
        Drawable background = customView.getBackground();
        if (background != null) {
            tabLayout.setBackground(background);
        }
        customView.setBackground(null);
    }

}
