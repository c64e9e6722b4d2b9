/*
 * Shows a dropdown menu whose rows come from a DynamicCollection. Clicking the attached button
 * opens a ListPopupWindow anchored to it, backed by an adapter that builds and binds one cell per
 * item. Row height comes from the collection's layout config, either as a fixed dp number or as a
 * value resolved per item. Selecting a row runs the item's action and then dismisses the popup.
 * The adapter, and with it the collection, is created once in the constructor and shared by every
 * popup the button opens.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.ListPopupWindow;

import app.core.ViewUtils;
import app.core.ResourceIds;
import app.layout.MenuHost;

import org.json.JSONObject;

import taltetro.binding.BindingResolver;

import se.lanteno.taltetro.Action;

import app.content.Content;

public class PopupMenuHelper {
    private static final String TAG = "l";
    private int menuWidth;

    /**
     * Adapter implementation for a popup menu.
     */
    private class CellAdapter extends BaseAdapter implements ChangeListener {
        private final DynamicCollection dynamicCollection;
        private final Context context;
        private JSONObject config;
        private int rowHeight;

        /**
         * The adapter passes itself as the ChangeListener, so every collection change reloads the
         * row height config and refreshes the list.
         */
        CellAdapter(Context context, String configKey, String content) {
            this.context = context;
            dynamicCollection = new DynamicCollection(this, context, configKey, content);
        }

        /**
         * Sets the layout for the row.
         *
         * @param rowView the view to apply layout to
         * @param data the data used to in the row
         */
        private void applyRowHeight(View rowView, Content data) {
            // Only a positive height changes the row. The row must already carry layout params,
            // since they are read and modified in place.
            int height = resolveRowHeight(data);
            if (height > 0) {
                ViewGroup.LayoutParams params = rowView.getLayoutParams();
                params.height = height;
                rowView.setLayoutParams(params);
            }
        }

        /**
         * A "rowheight" object is resolved against the row's data and parsed as dp. Example: a
         * resolved "48" becomes 48 dp in pixels. If parsing fails, the fixed height from
         * loadConfig is used, where 0 leaves the row as it is.
         */
        private int resolveRowHeight(Content data) {
            if (config != null) {
                String height = BindingResolver.resolveText(context, config, data);

                try {
                    return ViewUtils.dpToPx(context, Double.parseDouble(height));
                } catch (NumberFormatException ex) {
                    Log.e(TAG, "Could not resolve row height");
                }
            }

            return rowHeight;
        }

        /**
         * The same "rowheight" entry is read two ways. As an object, it becomes the per-item
         * config. As a number, it becomes the fixed pixel height. optDouble yields 0 for an
         * object, so rowHeight is then 0. Without a layout, the earlier values are kept.
         */
        private void loadConfig() {
            if (dynamicCollection.getLayoutConfig() != null) {
                JSONObject layout = dynamicCollection.getLayoutConfig();

                config = layout.optJSONObject("rowheight");

                double height = layout.optDouble("rowheight", 0);
                rowHeight = (height > 0) ? ViewUtils.dpToPx(context, height) : 0;
            }
        }

        @Override
        public void onChanged() {
            loadConfig();
            notifyDataSetChanged();
        }

        public void onItemClicked(int index) {
            // A copy of the item's action is built and executed with the adapter's context.
            Action action = dynamicCollection.getItemAction(index);
            if (action != null) {
                action = new Action.ActionBuilder().copyFrom(action).build(context);
                action.execute(context);
            }
        }

        @Override
        public int getCount() {
            return dynamicCollection.getItems() != null ? dynamicCollection.getItems().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dynamicCollection.getItems() != null ? dynamicCollection.getItems().get(position)
                    : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its cell view and is only resized and re-bound. A new row is
            // built from the layout's "cell" entry resolved for this item.
            Content data = dynamicCollection.getItems().get(position);
            View rowView = convertView;
            if (convertView == null) {
                rowView = dynamicCollection.createCellView(data, "cell", parent, ResourceIds.popupCell);
            }

            applyRowHeight(rowView, data);
            dynamicCollection.bindView(rowView, data);
            return rowView;
        }
    }

    private BaseAdapter adapter;

    public PopupMenuHelper(MenuHost menuHost, Context context, String configKey, String content) {
        adapter = new CellAdapter(context, configKey, content);
        // The menu width is read from the host once, here, and reused for every popup.
        menuWidth = menuHost.getMenuWidth();
    }

    public void attachMenu(View button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is created on each click, but all popups share the single adapter.
                final ListPopupWindow popup = new ListPopupWindow(v.getContext());
                popup.setAnchorView(v);
                popup.setAdapter(adapter);
                popup.setWidth(menuWidth);
                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The cast is guarded by the adapter type check; the popup is dismissed
                        // whether or not an action ran.
                        if (parent.getAdapter() instanceof CellAdapter) {
                            ((CellAdapter) parent.getAdapter()).onItemClicked(position);
                        }

                        popup.dismiss();
                    }
                });
                popup.show();
            }
        });
    }
}
