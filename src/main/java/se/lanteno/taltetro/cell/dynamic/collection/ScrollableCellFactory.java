/*
 * Creates a scrollable grid view from a cell configuration. It is a CollectionRecyclerView that
 * lets GridCell2 adjust its measuring, with nested scrolling turned off and the grid settings
 * applied with the context's theme.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import app.cells.CellManager;
import app.cells.LayoutConfig;
import app.cells.ViewFactory;
import app.core.ThemeLoader;

import org.json.JSONObject;

public class ScrollableCellFactory implements ViewFactory {

    @Override
    public View create(
            CellManager manager,
            final Context context,
            JSONObject cfg,
            ViewGroup parent,
            ViewGroup.LayoutParams params,
            int index
    ) {

        final LayoutConfig config = new GridCell2(context, cfg);

        CollectionRecyclerView target = new CollectionRecyclerView(context) {

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The default pass runs first. If the configuration returns a new pair of measure
                // specs, measuring is repeated with them; otherwise the default result stands.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                Pair<Integer, Integer> measure = config.measure(this, widthMeasureSpec, heightMeasureSpec);
                if (measure != null) {
                    super.onMeasure(measure.first, measure.second);
                }
            }
        };

        ViewCompat.setNestedScrollingEnabled(target, false);
        config.apply(target, params, ThemeLoader.getTheme(context));
        return target;
    }
}
