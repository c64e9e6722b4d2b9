/*
 * Grid layout manager whose smooth scrolling uses a linear scroller that aligns the target item
 * with the start of the list. Everything else is inherited from GridLayoutManager, and both
 * constructors pass their arguments straight through.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class GridScrollLayoutManager extends GridLayoutManager {

    public GridScrollLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public GridScrollLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                       int position) {
        // A new scroller is created on each call, and startSmoothScroll stops any smooth scroll
        // already in progress.
        RecyclerView.SmoothScroller smoothScroller = new LinearScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private class LinearScroller extends LinearSmoothScroller {
        LinearScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Uses the grid's own scroll direction for the target, which takes its orientation and
            // reverse setting into account.
            return GridScrollLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        // Both snap preferences are fixed at -1.
        @Override protected int getVerticalSnapPreference() { return -1; };
        /**
         * -1 is LinearSmoothScroller.SNAP_TO_START, so the target's start edge lines up with the
         * list's start edge on either axis.
         */
        @Override protected int getHorizontalSnapPreference() { return -1; };
    }
}
