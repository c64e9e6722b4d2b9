/*
 * Pages a fixed list of prebuilt ListViews in a ViewPager: each page adds its list to the
 * container and removes it again when destroyed, so the list itself is the page's key.
 * adjustHeight measures the current page's rows to size the pager.
 */
package booking;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * One page per room, each page the room's booking list.
 */
public class RoomPagerAdapter extends PagerAdapter {

    private final List<ListView> rooms;

    public RoomPagerAdapter(List<ListView> rooms) {
        this.rooms = rooms;
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ListView list = rooms.get(position);
        container.addView(list);
        return list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Sizes the pager to the full height of the current room's list, so the list shows all its
     * rows inside the page's scrolling parent.
     */
    public void adjustHeight(ViewPager pager) {
        int position = pager.getCurrentItem();
        if (position < 0 || position >= rooms.size()) {
            return;
        }
        ListView list = rooms.get(position);
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.AT_MOST);
        int height = list.getPaddingTop() + list.getPaddingBottom();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Each row is a fresh view from the adapter, with no recycling, measured at most the
            // pager's width and with unbounded height.
            row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        // Dividers sit only between rows: three rows with 2px dividers add 4px, and an empty or
        // one-row list adds none.
        height += list.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        // The params are set only when the height changes, so an already correct height asks for
        // no new layout.
        if (params != null && params.height != height) {
            params.height = height;
            pager.setLayoutParams(params);
        }
    }
}
