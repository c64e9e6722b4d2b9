/*
 * Adapts a DynamicCollection to a spinner BaseAdapter. getView builds the closed-state cell inside
 * a frame with a tinted arrow, and getDropDownView builds the list rows with a row height resolved
 * per item. The controller calls onChanged when its items change; this refreshes the adapter and
 * passes the new items to each registered DataListener, such as DropdownSelectionBinder.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ViewUtils;

import taltetro.binding.BindingResolver;

import org.json.JSONObject;

import app.content.Content;
import app.content.ContentList;

public class CollectionDropdownAdapter extends BaseAdapter implements ChangeListener {

    /**
     * addListener keeps these unique, and they are notified in the order they were added.
     */
    private final List<DataListener> listeners = new ArrayList<>();
    private final LayoutInflater inflater;
	/**
	 * Color filter applied to the arrow image in the closed-state frame.
	 */
	private final int tintColor;
	
    private final DynamicCollection controller;

    public CollectionDropdownAdapter(Context context, String cellDefinition, String layoutDefinition, int color) {
    	tintColor = color;

        inflater = LayoutInflater.from(context);
        controller = new DynamicCollection(this, context, cellDefinition, layoutDefinition);
    }

    public interface DataListener {
        void onItemsChanged(ContentList content);
    }

    public void addListener(DataListener listener) {
        if (!listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * rowheight from the layout config may hold a binding that is resolved against the item. A
     * non-empty result is parsed as dp and set as the height in pixels, so a non-numeric value
     * throws NumberFormatException. Example: "48" becomes 48dp converted to pixels.
     */
    private void applyRowHeight(View target, Content object) {
        JSONObject layoutConfig = controller.getLayoutConfig();
        String rh = layoutConfig.optString("rowheight");
        rh = BindingResolver.resolveTextSource(target.getContext(), rh, object);
        if (!TextUtils.isEmpty(rh)) {
            int rowHeight = ViewUtils.dpToPx(target.getContext(), Double.parseDouble(rh));
            target.getLayoutParams().height = rowHeight;
            target.requestLayout();
        }
    }

    /**
     * The frame takes over the cell's height and the cell fills the frame. The cell is added at
     * index 0, beneath the frame's own children, so the arrow image is drawn over it.
     */
    private View wrapInTintedLayout(View target, ViewGroup parent) {
    	FrameLayout frame = (FrameLayout)inflater.inflate(ResourceIds3.dropdownFrameLayout, parent, false);
    	frame.getLayoutParams().height = target.getLayoutParams().height;
    	target.getLayoutParams().height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
    	
    	frame.addView(target, 0);
    	
    	ImageView arrow = frame.findViewById(ResourceIds2.dropdownArrow);
    	arrow.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
    	return frame;
    }

    @Override
    public void onChanged() {
        notifyDataSetChanged();

        // Notify listeners of change (if any)
        for (DataListener listener : listeners) {
            listener.onItemsChanged(this.controller.getItems());
        }
    }

    public void refresh() {
        controller.destroy();
    }

    /**
     * A null item list counts as zero rows.
     */
    @Override public int getCount() {
        return controller.getItems() != null ?
                controller.getItems().size() : 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Content item = controller.getItems().get(position);
        if (convertView == null) {
            // Row height is applied for every item, so a reused convertView takes the current
            // item's height.
            convertView = controller.createCellView(item, "dropdowncell", parent, ResourceIds3.cellLayout);
        }
        applyRowHeight(convertView, item);
        controller.bindView(convertView, item);
        return convertView;
    }

    @Override public Object getItem(int position) {
        return controller.getItems() != null ?
                controller.getItems().get(position) : null;
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        Content item = controller.getItems().get(position);
        // A reused convertView is already wrapped, so only new views go through
        // wrapInTintedLayout, and binding then runs on the frame.
        if (convertView == null) {
            convertView = controller.createCellView(item, "cell", parent, ResourceIds3.spinnerCellLayout);
            convertView = wrapInTintedLayout(convertView, parent);
        }
        controller.bindView(convertView, item);
        return convertView;
    }
}
