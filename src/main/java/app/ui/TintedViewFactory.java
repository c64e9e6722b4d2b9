/*
 * Each create call builds a fresh TintedComponent and a switch view that re-measures against it.
 * It then applies layout, font, color and switch tint, and attaches a CheckBoxBinding for the row
 * position.
 */
package app.ui;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import app.binding.CheckBoxBinding;
import app.cells.AttachStateListener;
import app.cells.CellManager;
import app.cells.ViewFactory;

import app.core.Theme;
import app.core.ThemeLoader;

import org.json.JSONObject;

/**
 * Builds a SwitchCompat cell styled by TintedComponent and bound to its row position through
 * CheckBoxBinding.
 */
public class TintedViewFactory implements ViewFactory {
    public TintedViewFactory() {
    }

    @Override
    public View create(CellManager manager, Context context, JSONObject spec,
                       ViewGroup container, ViewGroup.LayoutParams layoutParams, int position) {
        final TintedComponent component = new TintedComponent(context, spec);
        final TintedView view = new TintedView(context) {
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                Pair<Integer, Integer> size = component.measure(this, widthMeasureSpec, heightMeasureSpec);
                if (size != null) {
                    super.onMeasure(size.first, size.second);
                }
            }
        };
        Theme theme = ThemeLoader.getTheme(context);

        // TintedComponent casts the view to CompoundButton and then to SwitchCompat; TintedView
        // satisfies both casts.
        component.apply(view, layoutParams, theme);
        // The binding is tied to the view through an AttachStateListener attached to the same
        // view.
        new AttachStateListener(new CheckBoxBinding(view, position)).attach(view);

        return view;
    }

    /**
     * Joins SwitchCompat with the method-less TintedViewContract marker; created only through the
     * anonymous subclass above.
     */
    private static abstract class TintedView extends SwitchCompat implements TintedViewContract {
        TintedView(Context context) {
            super(context);
        }
    }

    /**
     * Marker interface with no methods.
     */
    public interface TintedViewContract {
    }
}
