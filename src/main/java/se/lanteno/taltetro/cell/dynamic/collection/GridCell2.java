/*
 * Reads grid settings from a cell configuration and applies them to a CollectionRecyclerView. It
 * sets a layout manager chosen from the row and column counts, adds an optional spacing
 * decoration, and sets the square-cell and item-cap tags that CollectionAdapter reads on attach.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.cells.LayoutConfig;
import app.core.ResourceIds2;
import app.core.Theme;
import app.core.ViewUtils;

import org.json.JSONObject;

public class GridCell2 extends LayoutConfig {

    private final int columns;
    private final int rows;
    private final int orientation;
    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final Boolean square;

    public GridCell2(Context context, JSONObject config) {
        super(context, config);

        // Any value other than horizontal, including a missing one, gives 1. The values 0 and 1
        // match the horizontal and vertical orientation constants of RecyclerView's layout
        // managers.
        String orientationValue = config.optString("orientation", null);
        orientation = "horizontal".equals(orientationValue)
                ? 0
                : 1;

        JSONObject layout = config.optJSONObject("layout");
        if (layout != null) {
            columns = layout.optInt("columns");
            rows = layout.optInt("rows");
            // Spacing is given in dp and stored as rounded pixels; missing keys read as 0.
            verticalSpacing = ViewUtils.dpToPxRounded(context, layout.optInt("verticalspacing"));
            horizontalSpacing = ViewUtils.dpToPxRounded(context, layout.optInt("horizontalspacing"));
            square = layout.optBoolean("square");
        } else {
            columns = 0;
            rows = 0;
            verticalSpacing = 0;
            horizontalSpacing = 0;
            square = false;
        }
    }

    /**
     * Example: 3 columns and 2 rows cap the list at 6 items. If either count is 0, no tag is set
     * and the list has no cap.
     */
    private void applyGridTag(View target) {
        // Set number of item slots this grid shows (if defined).
        if (columns > 0 && rows > 0) {
            target.setTag(ResourceIds2.maxItemCountTag, columns * rows);
        }
    }

    /** True if only number of rows is defined. */
    private boolean isRowsOnly() {
        return columns == 0 && rows > 0;
    }

    @Override
    public void apply(
            View container,
            ViewGroup.LayoutParams params,
            Theme theme
    ) {
        super.apply(container, params, theme);
        // Only a CollectionRecyclerView can take this layout; any other view throws.
        if (!(container instanceof CollectionRecyclerView)) {
            throw new RuntimeException("Can not apply " + getClass() + " to " + container.getClass().getSimpleName());
        }

        CollectionRecyclerView target = (CollectionRecyclerView) container;

        GridScrollLayoutManager lm;

        // With rows only, a DynamicGridLayoutManager gets the row count as its span count.
        // Otherwise the column count is the span count, and 0 means a single span.
        if (isRowsOnly()) {
            lm = new DynamicGridLayoutManager(container.getContext(), rows, orientation, false);
        } else {
            lm = new GridScrollLayoutManager(
                    container.getContext(), columns == 0 ? 1 : columns, orientation, false);
        }

        target.setLayoutManager(lm);

        // Apply item spacing decorations
        if (verticalSpacing > 0 || horizontalSpacing > 0) {
            target.addItemDecoration(
                new GridSpacingDecoration(
                        verticalSpacing, horizontalSpacing, lm));
        }

        // Set on every apply; it is false when the layout block is absent.
        container.setTag(ResourceIds2.squareCellsTag, square);
        applyGridTag(container);
        target.setClipToPadding(false);
   }
}
