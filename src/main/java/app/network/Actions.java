/*
 * Drives two FieldStateManager sections through the fragment lifecycle. onCreate builds both
 * sections and restores saved values before any view exists, and onCreateView then lays them out.
 * onStart and onStop bracket the STOP_RECORDING receiver and the starting and stopping of fields,
 * and onDestroy releases the reset channel. The sections are shared by every callback, so they
 * must exist before any of them runs. toJson and isEmpty combine the two sections' answers.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.Content;
import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ScreenMode;
import app.form.ChannelReceiver;
import app.form.FieldStateManager;
import app.form.FieldValueBus;
import app.form.FormAdapter;
import app.form.FormLayoutBuilder;
import app.form.FormPreferences;
import app.form.JsonSource;
import app.ui2.PageFragment;
import app.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;

/**
 * The form page ("view-form-input"): the page config's "scrollfield" fields in a scrolling list
 * and its "bottomfield" fields below it, as in the form dialog. Persisted values are kept in
 * FormPreferences under the page's "viewid" while the page is stopped and restored when it is
 * created; "reset-values" for that id empties the fields. Fields that record stop when the page
 * stops or a STOP_RECORDING broadcast arrives.
 */
public class Actions extends PageFragment implements JsonSource, ChannelReceiver.ReceiverCallback {
	private static final String TAG = "Actions";

	/**
	 * Local broadcast sent when a recording reaches its maximum length.
	 */
	public static final String STOP_RECORDING = "se.lanteno.taltetro.STOP_RECORDING";

	/**
	 * Fields of "scrollfield", shown in the RecyclerView through a FormAdapter; created in
	 * onCreate, and every later callback assumes it is non-null.
	 */
	private FieldStateManager scrollSection;
	/**
	 * Fields of "bottomfield", laid out by FormLayoutBuilder below the list.
	 */
	private FieldStateManager bottomSection;
	/**
	 * Stays null when the page has no viewid, so onDestroy checks it before unregistering.
	 */
	private ChannelReceiver resetReceiver;

	/**
	 * Registered only between onStart and onStop, so a STOP_RECORDING sent while the page is
	 * stopped reaches nothing; the fields are already stopped by then.
	 */
	private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopFields();
		}
	};

	/**
	 * A page without config is treated as an empty form: optJSONArray then gives null for both
	 * keys, and onCreateView adds no fields to either section.
	 */
	private JSONObject getFormConfig() {
		JSONObject config = getPageConfig();
		return config != null ? config : new JSONObject();
	}

	private void stopFields() {
		scrollSection.stopFields();
		bottomSection.stopFields();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both sections share one bus, so a field can follow values of the other section.
		FieldValueBus bus = new FieldValueBus();
		scrollSection = new FieldStateManager(getPageType(), this, bus);
		bottomSection = new FieldStateManager(getPageType(), this, bus);
		JSONObject config = getFormConfig();
		Content content = getContentObject();
		// Fields must exist before the saved values below are restored into them.
		scrollSection.init(getContext(), config.optJSONArray("scrollfield"), content);
		bottomSection.init(getContext(), config.optJSONArray("bottomfield"), content);

		String formId = getViewId();
		if (!TextUtils.isEmpty(formId)) {
			String saved = FormPreferences.get(getContext(), formId);
			// Null means nothing is saved for this id yet; a malformed string is logged and the
			// fields keep their initial values.
			if (saved != null) {
				try {
					JSONObject values = new JSONObject(saved);
					// Both sections get the whole object that onStop saved from their merged
					// values.
					scrollSection.restoreValues(values);
					bottomSection.restoreValues(values);
				} catch (JSONException e) {
					Log.e(TAG, "Could not read saved form values", e);
				}
			}
			// onEvent is called for this channel, which is named by the form id.
			resetReceiver = ChannelReceiver.create(getContext(), formId);
			resetReceiver.setCallback(this);
			resetReceiver.register();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup content = (ViewGroup) view.findViewById(ResourceIds2.appContent);
		Context context = getContext();
		JSONObject config = getFormConfig();

		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);

		RecyclerView fields = new RecyclerView(context);
		fields.setLayoutManager(new LinearLayoutManager(context));
		// Without a "scrollfield" array the list has no adapter but still takes up the remaining
		// height.
		if (config.optJSONArray("scrollfield") != null) {
			fields.setAdapter(new FormAdapter(context, scrollSection, getImageLoader(), config.optJSONArray("scrollfield"), getContentObject()));
		}
		// Height 0 with weight 1 makes the list fill whatever the bottom section leaves, so the
		// bottom fields stay on screen while the list scrolls.
		form.addView(fields, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.VERTICAL);
		if (config.optJSONArray("bottomfield") != null) {
			FormLayoutBuilder.addFields(bottom, bottomSection, getImageLoader(), config.optJSONArray("bottomfield"), getContentObject());
		}
		form.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		content.addView(form, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return setupContainer(view);
	}

	@Override
	public void onStart() {
		super.onStart();
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(stopReceiver, new IntentFilter(STOP_RECORDING));
		scrollSection.startFields();
		bottomSection.startFields();
	}

	@Override
	public void onStop() {
		// The receiver goes first and the fields are stopped next, so the persisted values below
		// are read from stopped fields.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stopReceiver);
		stopFields();
		String formId = getViewId();
		if (!TextUtils.isEmpty(formId)) {
			// One merged object is saved, the same form onCreate reads back and hands to each
			// section.
			JSONObject values = JsonUtils.mergeObjects(scrollSection.getPersistedValues(), bottomSection.getPersistedValues());
			FormPreferences.put(getContext(), formId, values.toString());
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (resetReceiver != null) {
			resetReceiver.unregister();
		}
		super.onDestroy();
	}

	/**
	 * "reset-values" for this form: every field is emptied.
	 */
	@Override
	public void onEvent(String channel) {
		// Both sections are cleared before either one refreshes.
		scrollSection.clearValues();
		bottomSection.clearValues();
		scrollSection.refresh();
		bottomSection.refresh();
	}

	/**
	 * True when every field of both sections is valid. Both sections are checked, so each field
	 * shows its own error.
	 */
	@Override
	public boolean isEmpty() {
		// Held in locals so the bottom section is still evaluated when the scroll section returns
		// false; a direct && would short-circuit.
		boolean scrollValid = scrollSection.isEmpty();
		boolean bottomValid = bottomSection.isEmpty();
		return scrollValid && bottomValid;
	}

	@Override
	public JSONObject toJson() {
		return JsonUtils.mergeObjects(scrollSection.toJson(), bottomSection.toJson());
	}

	public static class Factory implements FragmentFactory {

		@Override
		public ScreenMode getRouter() {
			return ScreenMode.DETAIL;
		}

		@Override
		public Actions createFragment(Action action) {
			return (Actions) attachAction(new Actions(), action);
		}
	}
}
