/*
 * Spaces grid items by setting offsets for each item. The gap along the scroll direction goes
 * before every item after the first line, and the gap across it is split among the spans so that
 * the outer edges get none.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpacing;
    private final int horizontalSpacing;
    private final GridLayoutManager layoutManager;

    public GridSpacingDecoration(int verticalSpacing, int horizontalSpacing, GridLayoutManager layoutManager) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
        this.layoutManager = layoutManager;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = layoutManager.getSpanCount();

        // The span index comes from the position alone, so each item is taken to fill exactly one
        // span.
        int spanIndex = position % spanCount;

        if (layoutManager.getOrientation() == GridLayoutManager.HORIZONTAL) {
            if (position >= spanCount) {
                outRect.left = verticalSpacing;
            }
            outRect.top = spanIndex * horizontalSpacing / spanCount;
            outRect.bottom =  horizontalSpacing - ((spanIndex + 1) * horizontalSpacing / spanCount);
        } else {
            if (position >= spanCount) {
                outRect.top = horizontalSpacing;
            }

            // Example: with 3 spans and spacing 30, the spans get left and right offsets of 0/20,
            // 10/10 and 20/0, so each inner gap adds up to 30.
            outRect.left = spanIndex * verticalSpacing / spanCount;
            outRect.right = verticalSpacing - ((spanIndex + 1) * verticalSpacing / spanCount);
        }
    }
}
