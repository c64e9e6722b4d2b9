package se.lanteno.taltetro.cell.dynamic.collection;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid whose span count follows getItemCount() divided by itemsPerSpan, recomputed after each overridden
 * call.
 */
public class DynamicGridLayoutManager extends GridScrollLayoutManager {

    private final int itemsPerSpan;

    public DynamicGridLayoutManager(Context context, int itemsPerSpan, int scroll, boolean reverse) {
        // Starts with one span, which updateSpanCount replaces.
        super(context, 1, scroll, reverse);

        this.itemsPerSpan = itemsPerSpan;
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsAdded(recyclerView, positionStart, itemCount);

        updateSpanCount();
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);

        updateSpanCount();
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.onItemsRemoved(recyclerView, positionStart, itemCount);

        updateSpanCount();
    }

    private void updateSpanCount() {
        // Rounded up, so getItemCount() = 7 with itemsPerSpan = 3 gives 3 spans. A zero result is raised to
        // 1.
        int spanCount = (int)Math.ceil((double)getItemCount() / (double)itemsPerSpan);
        if(spanCount <= 0)
            spanCount = 1;
        setSpanCount(spanCount);
    }
}
