/*
 * Creates loading-indicator cells: a LoadingOverlay subclass that re-measures against its
 * LoaderComponent, receives the layout params, and is then styled by the component.
 */
package app.ui;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import app.cells.CellManager;
import app.cells.ViewFactory;

import app.core.Theme;
import app.core.ThemeLoader;

import org.json.JSONObject;

public class LoaderViewFactory implements ViewFactory {
    public LoaderViewFactory() {
    }

    @Override
    public View create(CellManager manager, Context context, JSONObject spec,
                       ViewGroup container, ViewGroup.LayoutParams layoutParams, int position) {
        final LoaderComponent component = new LoaderComponent(context, spec);
        LoadingOverlay view = new LoadingOverlay(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // If the component returns a pair, measuring runs again with those specs; null
                // keeps the first pass.
                Pair<Integer, Integer> size = component.measure(this, widthMeasureSpec, heightMeasureSpec);
                if (size != null) {
                    super.onMeasure(size.first, size.second);
                }
            }
        };
        Theme theme = ThemeLoader.getTheme(context);

        // Layout params are set on the view before apply. The other factories here pass them only
        // to apply, and this one attaches no binding.
        view.setLayoutParams(layoutParams);
        component.apply(view, layoutParams, theme);

        return view;
    }
}
