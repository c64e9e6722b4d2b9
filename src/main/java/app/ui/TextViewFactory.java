/*
 * Creates text cells. It builds a TextComponent from the spec, picks a zoomable or plain text view
 * from the component's zoom flag, and gives either view the same re-measure step. It then applies
 * layout, text and theme through the component. No binding is attached, so the text comes only
 * from the spec's "text" value.
 */
package app.ui;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import app.cells.CellManager;
import app.cells.ViewFactory;
import app.ui2.ZoomableTextView;

import app.core.Theme;
import app.core.ThemeLoader;

import org.json.JSONObject;

public class TextViewFactory implements ViewFactory {
    public TextViewFactory() {
    }

    @Override
    public View create(CellManager manager, Context context, JSONObject spec,
                       ViewGroup container, ViewGroup.LayoutParams layoutParams, int position) {
        final TextComponent component = new TextComponent(context, spec);
        AppCompatTextView view;

        // zoomenabled chooses ZoomableTextView, otherwise EditableTextView; both are AppCompatTextView, so one
        // apply call styles either.
        if (component.isZoomEnabled()) {
            view = new ZoomableTextView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // A second measure runs only when the component returns specs. The two
                    // branches repeat this block, so a change to one must be copied to the other
                    // to keep both views measuring alike.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    Pair<Integer, Integer> size = component.measure(this, widthMeasureSpec, heightMeasureSpec);
                    if (size != null) {
                        super.onMeasure(size.first, size.second);
                    }
                }
            };
        } else {
            view = new EditableTextView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    Pair<Integer, Integer> size = component.measure(this, widthMeasureSpec, heightMeasureSpec);
                    if (size != null) {
                        super.onMeasure(size.first, size.second);
                    }
                }
            };
        }

        Theme theme = ThemeLoader.getTheme(context);

        // apply checks for a TextView before styling, and both branches pass it. Layout params
        // reach the view only through this call.
        component.apply(view, layoutParams, theme);

        return view;
    }

    /**
     * Joins AppCompatTextView with BaseTextView; instantiated only through the anonymous subclass in create.
     */
    private static abstract class EditableTextView extends AppCompatTextView implements BaseTextView {
        EditableTextView(Context context) {
            super(context);
        }
    }
}
