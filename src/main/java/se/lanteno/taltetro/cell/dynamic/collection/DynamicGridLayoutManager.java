package se.lanteno.taltetro.cell.dynamic.collection;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid whose span count follows e() divided by itemsPerSpan, recomputed after each overridden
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
    public void X0(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.X0(recyclerView, positionStart, itemCount);

        updateSpanCount();
    }

    @Override
    public void Y0(RecyclerView recyclerView) {
        super.Y0(recyclerView);

        updateSpanCount();
    }

    @Override
    public void a1(RecyclerView recyclerView, int positionStart, int itemCount) {
        super.a1(recyclerView, positionStart, itemCount);

        updateSpanCount();
    }

    private void updateSpanCount() {
        // Rounded up, so e() = 7 with itemsPerSpan = 3 gives 3 spans. A zero result is raised to
        // 1.
        int spanCount = (int)Math.ceil((double)e() / (double)itemsPerSpan);
        if(spanCount <= 0)
            spanCount = 1;
        g3(spanCount);
    }
}
