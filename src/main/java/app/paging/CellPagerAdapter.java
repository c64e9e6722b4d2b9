/*
 * Feeds a ViewPager with page views built from a CircularCellList and passes each data change on
 * to registered PageUpdateListeners. When the list reports a change, the pager is notified first.
 * Then every listener gets the collection config and the item count, which includes the edge
 * copies. Views are built on demand in instantiateItem and removed in destroyItem. Each view is
 * its own key object, so isViewFromObject compares identity.
 */
package app.paging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.content.Content;

import org.json.JSONObject;

public class CellPagerAdapter extends androidx.viewpager.widget.PagerAdapter implements CircularCellList.CellListChangeListener {
    private final CircularCellList cellList;
    private final List listeners = new ArrayList();

    public interface PageUpdateListener {
        void onPageUpdate(JSONObject json, int numPages);
    }

    public CellPagerAdapter(Context context, String args, String collection) {
        cellList = new CircularCellList(this, context, args, collection);
    }

    private void bindClick(View view, int position) {
        // The handler captures the pager position, and getCell turns it back into an index into
        // the underlying collection.
        view.setOnClickListener((v) -> onCellClick(position, v));
    }

    private void onCellClick(int which, View view) {
        cellList.getCell(which).execute(view.getContext());
    }

    @Override
    public void onDataChanged() {
        notifyDataSetChanged();

        int numPages = cellList.getCount();

        // Every listener gets the same config object and the padded count; with three real pages
        // numPages is five.
        for (CellPagerAdapter.PageUpdateListener listener : (List<CellPagerAdapter.PageUpdateListener>) listeners) {
            listener.onPageUpdate(cellList.getJsonData(), numPages);
        }
    }

    @Override // PagerAdapter
    public void destroyItem(ViewGroup pager, int position, Object object) {
        pager.removeView((View)object);
    }

    @Override // PagerAdapter
    public int getCount() {
        return cellList.getCount();
    }

    @Override // PagerAdapter
    public Object instantiateItem(ViewGroup pager, int position) {
        // Positions index the padded list, so position 0 is the copy of the last page when there
        // is more than one page.
        Content item = (Content) cellList.getCells().get(position);
        View v = cellList.createView(item, "cell", pager);
        cellList.bindCell(v, item);
        bindClick(v, position);

        pager.addView(v);
        return v;
    }

    @Override // PagerAdapter
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    public void addListener(CellPagerAdapter.PageUpdateListener l) {
        // Duplicate registrations are ignored, so a listener is called only once per change.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }
}
