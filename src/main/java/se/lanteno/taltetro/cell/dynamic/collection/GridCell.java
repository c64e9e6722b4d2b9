/*
 * Layout config for grid-style collection views. It reads orientation, row and column counts and
 * spacing from the JSON config, and pushes them onto a DynamicCollectionView when applied. Spacing
 * values are taken as dp and converted to rounded pixels at construction.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.cells.LayoutConfig;
import app.core.Theme;
import app.core.ViewUtils;

import org.json.JSONObject;

public class GridCell extends LayoutConfig {
    private static final String TAG = "e";

    private final int orientation;
    private int rows;

    private int columns;
    private int verticalSpacing;
    private int horizontalSpacing;

    public GridCell(Context context, JSONObject config) {
        super(context, config);

        if (getHeight() == -3) {
            setHeight(0);
        }

        if (getWidth() == -3) {
            setWidth(0);
        }

        String orientationValue = config.optString("orientation", null);
        // Any value other than "vertical", including a missing one, gives a horizontal grid.
        if ("vertical".equals(orientationValue)) {
            orientation = LinearLayout.VERTICAL;
        } else {
            orientation = LinearLayout.HORIZONTAL;
        }

        // Without a "layout" object, rows, columns and both spacings stay 0.
        JSONObject layout = config.optJSONObject("layout");
        if (layout != null) {
            rows = layout.optInt("rows", 0);
            columns = layout.optInt("columns", 0);
            verticalSpacing = layout.optInt("verticalspacing", 0);
            horizontalSpacing = layout.optInt("horizontalspacing", 0);

            verticalSpacing = ViewUtils.dpToPxRounded(context, verticalSpacing);
            horizontalSpacing= ViewUtils.dpToPxRounded(context, horizontalSpacing);
        }
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams params, Theme theme) {
        super.apply(view, params, theme);

        // The base layout is applied first; only a DynamicCollectionView has the grid setters, so
        // any other view type ends in a RuntimeException.
        if (!(view instanceof DynamicCollectionView)) {
            throw new RuntimeException("Can not apply " + TAG + " to " + view.getClass().getSimpleName());
        }

        // When neither count is set, the grid falls back to a single line along its orientation: a
        // horizontal grid gets 1 row, a vertical one gets 1 column. The fields themselves are
        // updated, so later applies keep this default.
        if ((columns == 0) && (rows == 0)) {
            if (orientation == LinearLayout.HORIZONTAL) {
                rows = 1;
            } else {
                columns = 1;
            }
        }

        DynamicCollectionView collectionView = ((DynamicCollectionView) view);
        collectionView.setOrientation(orientation);
        collectionView.setColumns(columns);
        collectionView.setRows(rows);
        collectionView.setHorizontalSpacing(horizontalSpacing);
        collectionView.setVerticalspacing(verticalSpacing);
    }
}
