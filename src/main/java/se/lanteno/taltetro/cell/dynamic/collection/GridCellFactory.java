/*
 * Creates a DynamicCollectionView set up from a GridCell config. The cell's measure result, when
 * not null, overrides the view's own measurement in a second pass.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import app.cells.CellManager;
import app.cells.ViewFactory;
import app.core.ThemeLoader;

import org.json.JSONObject;

public class GridCellFactory implements ViewFactory {

    @Override
    public View create(CellManager mgr, Context context, JSONObject config, ViewGroup parent,
                       ViewGroup.LayoutParams params, int id) {
        GridCell cell = new GridCell(context, config);

        // The anonymous subclass captures cell, so each measure pass can defer to the layout
        // config after the normal pass.
        DynamicCollectionView collectionView = new DynamicCollectionView(context) {

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                Pair<Integer, Integer> size = cell.measure(this, widthMeasureSpec, heightMeasureSpec);
                if (size != null) {
                    super.onMeasure(size.first, size.second);
                }
            }
        };

        // Grid settings and layout params are applied before the view is returned to the caller.
        cell.apply(collectionView, params, ThemeLoader.getTheme(context));

        return collectionView;
    }
}
