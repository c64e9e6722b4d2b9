/*
 * Adapter for a selection list with drop-down views over a JSON array of items, which also tracks
 * the selected item. Each row and drop-down view is created from cell names in the field's
 * "layout" object and filled by a Binder built from the field's "itembindings". Selection events
 * replace selectedItem, which starts as the first item.
 */
package app.form;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import app.core.LayoutIds;
import app.core.ScreenMode;

import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;

import app.json.JsonDispatch;
import org.skyscreamer.jsonassert.JSONCompareMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.JsonContent;

public class ItemListAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {

	private static final String TAG = "c0";

	private final Context context;
	private final JSONArray items;
	private JSONObject layout;

	private Binder itemBinder;

	private JSONObject selectedItem;

	public ItemListAdapter(Context context, JSONArray items, JSONObject field, ScreenMode navigation) {
		// A missing layout becomes an empty object, so later optString lookups return empty cell
		// names.
		this.layout = field.optJSONObject("layout");
		if (layout == null) {
			layout = new JSONObject();
		}

		this.context = context;
		this.items = items;

		try {
			itemBinder = new Binder(field.getJSONArray("itembindings"));
			itemBinder.setMode(navigation);
		} catch (JSONException e) {
			Log.e(TAG, "Could not create item binder", e);
			itemBinder = new Binder(new JSONArray());
		}
		try {
			// Null, empty or unreadable items leave an empty object as the selection.
			selectedItem = items != null && items.length() > 0 ? items.getJSONObject(0) : new JSONObject();
		} catch (JSONException e) {
			selectedItem = new JSONObject();
		}
	}

	@Override
	public JSONObject getItem(int position) {
		return items != null ? items.optJSONObject(position) : null;
	}

	/**
	 * Returns the index of the first item for which the lenient dispatch comparison passes.
	 * Unreadable items are logged and skipped, and with no match 0 is returned.
	 */
	public int indexOfItem(JSONObject searchedItem) {
		for (int i = 0; i < items.length(); i++) {
			try {
				if (JsonDispatch.dispatch(searchedItem, items.getJSONObject(i), JSONCompareMode.LENIENT).passed()) {
					return i;
				}
			} catch (JSONException e) {
				Log.e(TAG, "Could not read Item", e);
			}
		}

		// just choose the first item if none of the searched items is found
		return 0;
	}

	@Override
	public int getCount() {
		return items != null ? items.length() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A view is created only when none is passed for reuse. Binding runs every time, so a
		// reused view shows this position's item.
		if (convertView == null) {
			convertView = ViewRegistry.getInstance().createCellView(context, parent, layout.optString("dropdowncell"),
					LayoutIds.dropdownCell, null, null, null);
		}
		itemBinder.bind(context, convertView, new JsonContent(getItem(position)));
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ViewRegistry.getInstance().createCellView(context, parent, layout.optString("cell"),
					LayoutIds.cell, null, null, null);
		}
		itemBinder.bind(context, convertView, new JsonContent(getItem(position)));
		return convertView;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectedItem = getItem(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
