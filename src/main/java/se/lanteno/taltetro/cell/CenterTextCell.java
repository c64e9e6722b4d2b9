/*
 * Abstract cell that inflates the layout id returned by its subclass into itself during
 * construction, then styles its title and subtitle views from the current theme.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import app.core.ResourceIds2;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewStyler;

abstract class CenterTextCell extends RelativeLayout {

    CenterTextCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected abstract int getLayout();

    private void init() {
        // getLayout() runs from the super constructor, before any subclass field initialisers, so
        // an override must return a constant id and not read its own fields.
        LayoutInflater.from(getContext()).inflate(getLayout(), this, true);
        applyTheme(ThemeLoader.getTheme(getContext()));
    }

    protected void applyTheme(Theme theme) {
        ViewStyler s = new ViewStyler(getContext(), theme, this);
        s.setTextStyle(ResourceIds2.title, "centerTitle");
        s.setTextStyle(ResourceIds2.subtitle, "centerSubtitle");
    }
}
