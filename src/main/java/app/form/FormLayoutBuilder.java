/*
 * Fills a LinearLayout directly with one view per JSON field item, without recycling. Each item's
 * "type" picks a view from FieldRegistry. The view is tagged with its key, hidden when asked, and
 * appended. If it is a FormField, it is also initialized, registered with the FormHost under the
 * item's array index and given the theme.
 */
package app.form;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.core.Theme;
import se.lanteno.taltetro.view.form.FieldRegistry;
import app.content.Content;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FormLayoutBuilder {

	private static final String TAG = "d0";

	private static void addField(LinearLayout layout, Theme theme, FormHost formHost, JSONObject item, Content content,
			int index) throws JSONException {
		final String type = item.getString("type");
		boolean hidden = item.optBoolean("hidden", false);
		String key = item.optString("key", null);

		LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(layout.getContext());
		View fieldView = FieldRegistry.getInstance().createView(type, layout, inflater);

		// An unknown type adds nothing and registers nothing, but later items keep their own array
		// index. For example, with items [a, unknown, c], c is registered at 2.
		if (fieldView == null) {
			Log.d(TAG, "Unknown field type " + type);
			return;
		}
		if (key != null)
			fieldView.setTag(key);
		if (hidden)
			fieldView.setVisibility(View.GONE);
		layout.addView(fieldView, layout.getChildCount());

		// Only FormField views are initialized, registered and given the listener. Other views are
		// just shown.
		if (fieldView instanceof FormField) {
			FormField formField = (FormField) fieldView;
			formField.initialize(formHost, item, content);
			formHost.registerField(index, formField);
			formField.bindListener(theme);
		}
	}

	/**
	 * A null or empty array only hides the layout. Otherwise old children are removed first, and
	 * an item that fails to read is logged and skipped while the rest are still added.
	 */
	public static void addFields(LinearLayout layout, FormHost formHost, Theme theme, JSONArray fields, Content content) {
		if (fields == null || fields.length() == 0) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			layout.removeAllViews();

			for (int i = 0; i < fields.length(); i++) {
				try {
					addField(layout, theme, formHost, fields.getJSONObject(i), content, i);
				} catch (JSONException e) {
					Log.e(TAG, "Failed to add field", e);
				}
			}
		}
	}
}
