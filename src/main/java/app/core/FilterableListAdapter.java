/*
 * Joins a ListAdapter and a separate Filterable into one object, so a list widget can take both
 * roles at once. Every ListAdapter call goes to the wrapped adapter, and only getFilter goes to
 * the filterable. Neither object is copied or checked.
 */
package app.core;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;

public class FilterableListAdapter implements ListAdapter, Filterable {
    private final ListAdapter adapter;
    private final Filterable filterable;

    /**
     * Neither argument is checked, so a null one throws NullPointerException only when a method
     * first calls it.
     */
    public FilterableListAdapter(ListAdapter adapter, Filterable filterable) {
        this.adapter = adapter;
        this.filterable = filterable;
    }

    /**
     * Observers attach to the wrapped adapter, so its change notifications reach the list directly
     * and this wrapper never sees them.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    /**
     * The filter comes from the separate Filterable, not from the adapter whose data is displayed.
     */
    @Override
    public Filter getFilter() {
        return filterable.getFilter();
    }
}
