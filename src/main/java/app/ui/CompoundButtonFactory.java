/*
 * Creates checkbox cells. Each create call builds a fresh CheckBoxComponent from the spec and a
 * checkbox view that re-measures itself against that component. It then applies layout and theme
 * and attaches a SwitchBinding for the row position. The component is captured by the view's
 * onMeasure, so it lives as long as the view.
 */
package app.ui;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.binding.SwitchBinding;
import app.cells.AttachStateListener;
import app.cells.CellManager;
import app.cells.ViewFactory;

import app.core.Theme;
import app.core.ThemeLoader;

import org.json.JSONObject;

/**
 * Builds an AppCompatCheckBox view styled by CheckBoxComponent and bound to its row position through
 * SwitchBinding.
 */
public class CompoundButtonFactory implements ViewFactory {
    public CompoundButtonFactory() {
    }

    @Override
    public View create(CellManager manager, Context context, JSONObject spec,
                       ViewGroup container, ViewGroup.LayoutParams layoutParams, int position) {
        final CheckBoxComponent component = new CheckBoxComponent(context, spec);
        // After the normal measure, the component may return replacement measure specs. If it
        // does, measuring runs a second time with them; null keeps the first result.
        CompoundButtonView view = new CompoundButtonView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                Pair<Integer, Integer> size = component.measure(this, widthMeasureSpec, heightMeasureSpec);
                if (size != null) {
                    super.onMeasure(size.first, size.second);
                }
            }
        };
        Theme theme = ThemeLoader.getTheme(context);

        // Focus is turned off before the component styles the view.
        view.setFocusable(false);
        component.apply(view, layoutParams, theme);
        // The binding is tied to the view through an AttachStateListener attached to that same
        // view, with position being the index passed to create.
        new AttachStateListener(new SwitchBinding(view, position)).attach(view);

        return view;
    }

    /**
     * Private and abstract, so it can be created only through anonymous subclasses such as the one
     * in create.
     */
    private static abstract class CompoundButtonView extends AppCompatCheckBox implements CompoundButtonContract {
        CompoundButtonView(Context context) {
            super(context);
        }
    }

    /**
     * Marker interface with no methods.
     */
    public interface CompoundButtonContract {
    }
}
