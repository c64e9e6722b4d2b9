/*
 * Header view whose title TextView is found among its inflated children at the first applyTheme
 * call, not at construction. Until then getTitle returns an empty string and setTitle does
 * nothing, so applyTheme must run before the title can be read or set. Font and optional text
 * color both come from the theme key "tableSectionHeaderText".
 */
package se.lanteno.taltetro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.core.Theme;
import app.core.ViewIds;
import app.core.ViewUtils;

public class SectionHeaderView extends FrameLayout {

    private TextView titleView;

    public SectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    public void applyTheme(Theme theme, Drawable background) {
        // The lookup is repeated on each call while the field is still null, so a later call can
        // find a child that was not yet present.
        if (titleView == null) {
            titleView = (TextView)findViewById(ViewIds.titleText);
        }
        ViewUtils.setBackgroundDrawable(titleView, background);

        theme.applyFont(titleView, "tableSectionHeaderText");
        if (theme.hasColor("tableSectionHeaderText")) {
            titleView.setTextColor(theme.getColor("tableSectionHeaderText"));
        }
    }

    public String getTitle() {
        if (titleView == null) {
            return "";
        }
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
