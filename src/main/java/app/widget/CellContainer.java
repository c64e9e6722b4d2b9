package app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import app.core.ViewUtils;

/**
 * Vertical scroll container of a cell layout. Its scroll background is drawn on the scrolled
 * content, so it moves with the cells.
 */
public abstract class CellContainer extends NestedScrollView {

    public CellContainer(Context context) {
        super(context);
    }

    /**
     * Null clears the background. Without content nothing is set.
     */
    public void setScrollBackground(Drawable background) {
        View content = getChildAt(0);
        if (content != null) {
            ViewUtils.setBackgroundDrawable(content, background);
        }
    }
}
