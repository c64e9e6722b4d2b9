/*
 * Abstract RecyclerView created without attributes. When it is detached from its window, it asks
 * its adapter to refresh if that adapter is a CollectionAdapter.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CollectionRecyclerView extends RecyclerView {
    public CollectionRecyclerView(Context context) {
        super(context, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Adapter adapter = getAdapter();
        if (adapter instanceof CollectionAdapter) {
            ((CollectionAdapter) adapter).refresh();
        }
    }
}
