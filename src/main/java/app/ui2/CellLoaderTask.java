/*
 * Loads tooltip cell content on the AsyncTask worker and then renders it into a given FrameLayout
 * on the main thread. doInBackground passes its first JSON argument to loadCells, which stores the
 * content list and the chosen item index in fields. onPostExecute hands the same JSON to
 * renderCell, which reads those fields. renderCell builds the cell view, sizes and places the
 * container, and finally posts Tooltips.slideIn.
 */
package app.ui2;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.core.ResourceAccess;
import app.core.ResourceIds3;
import app.core.ViewUtils;
import app.content.Content;
import app.content.ContentList;
import app.shell.Tooltips;
import app.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;

public class CellLoaderTask extends AsyncTask {
	private int cellIndex;
	private ContentList cells;
	private Context context;
	private ResourceAccess binding;
	private FrameLayout container;

	CellLoaderTask(Context context, ResourceAccess binding, FrameLayout container) {
		this.binding = binding;
		this.context = context;
		this.container = container;
	}

	/**
	 * Only the first JSON object is used and any extra arguments are ignored; cells and cellIndex
	 * are written here on the worker thread for renderCell to read later.
	 */
	protected JSONObject loadCells(JSONObject... params) {
		if (params.length == 0)
			return null;
		JSONObject json = params[0];
		cells = Tooltips.loadContent(json, binding);
		// A null content list is reported to pickIndex as size 0.
		cellIndex = Tooltips.pickIndex(context, json, cells != null ? cells.size() : 0);
		return json;
	}

	protected void renderCell(final JSONObject json) {
		Content data = null;
		String name = null;
		// With no "layout" object the height is MATCH_PARENT. With a layout object but no
		// "height", it falls back to WRAP_CONTENT. Any other value is treated as dp and converted
		// to pixels, so "height": 48 becomes dpToPxRounded(48).
		int layoutHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
		JSONObject layout = json.optJSONObject("layout");
		if (layout != null) {
			name = layout.optString("cell");
			layoutHeight = layout.optInt("height", RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (layoutHeight != RelativeLayout.LayoutParams.WRAP_CONTENT)
				layoutHeight = ViewUtils.dpToPxRounded(context, layoutHeight);
		}
		// An index past the end of the list, or a null list, leaves data null, and the cell is
		// then built without content.
		if (cells != null && cellIndex < cells.size())
			data = cells.get(cellIndex);
		Binder binding = null;
		boolean wasDefault = false;
		// With no named cell, the built-in default tooltip layout is used. wasDefault is true only
		// when "icon" is also missing or empty.
		if (TextUtils.isEmpty(name)) {
			String content = json.optString("icon");
			wasDefault = TextUtils.isEmpty(content);
			binding = Tooltips.createBinding(context, data, json, wasDefault, content);
			name = "cell-tooltip-default";
		} else {
			JSONArray bindingjson = JsonUtils.getJsonArrayByPath(json,
					"itembindings");
			binding = new Binder(bindingjson);
		}
		// The old tooltip is cleared, and the container is made visible but fully transparent, so
		// the new cell is not seen until the posted slide-in step.
		container.removeAllViews();
		container.setVisibility(View.VISIBLE);
		container.setAlpha(0);
		View cell = ViewRegistry.getInstance().createCellView(context, container, name, ResourceIds3.tooltipCell, binding, data, null);
		container.addView(cell);
		container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, layoutHeight, Tooltips.getGravity(json)));
		Tooltips.show(context, json, data, wasDefault, cell, container);
		// Posting defers slideIn to a later turn of the main-thread message queue, after the view
		// and layout-param changes above have been queued.
		container.post(new Runnable() {
			@Override
			public void run() {
				Tooltips.slideIn(container, json);
			}
		});
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadCells((JSONObject[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		renderCell((JSONObject) result);
	}
}
