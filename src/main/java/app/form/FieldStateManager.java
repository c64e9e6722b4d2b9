/*
 * Holds the runtime state of a form described by a JSON array of field definitions. It creates one
 * FieldState per definition index through FieldRegistry on first use and caches it. init() must
 * run before any state is created, because it supplies the definitions, context and content each
 * new state receives. Every bulk operation walks all indices, so it also creates any missing
 * state, and a malformed definition is logged and skipped without aborting the loop.
 * onValueChanged and onFieldEvent go through the shared FieldValueBus, while getData and isValid
 * defer to the owner JsonSource.
 */
package app.form;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import app.core.ScreenMode;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.view.form.FieldRegistry;
import app.content.Content;
import app.content.JsonContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldStateManager implements FormCallbacks, FormHost, JsonSource {


	private static final String TAG = "m";


	/**
	 * Cache of created states keyed by boxed definition index; init() does not clear it, so a
	 * state created earlier stays tied to its index.
	 */
	private final HashMap fieldStates = new HashMap();


	private Context context;


	private Content content;


	private JSONArray fieldDefinitions;


	private final FieldValueBus valueDispatcher;


	/**
	 * Returned by isDirty and changed only through setEnabled.
	 */
	private boolean enabled = true;


	/**
	 * Supplies the form JSON and validity answered by getData and isValid.
	 */
	private final JsonSource owner;


	private final ScreenMode screenMode;


	public FieldStateManager(ScreenMode screenMode, JsonSource owner, FieldValueBus valueDispatcher) {
		this.screenMode = screenMode;
		this.owner = owner;
		// The array is empty until init(), so the loops below run zero times before
		// initialisation.
		this.fieldDefinitions = new JSONArray();
		this.valueDispatcher = valueDispatcher;
	}


	// Field states are created lazily from their definition and cached by index
	private FieldState getFieldState(int index) throws JSONException {
		FieldState fieldState = (FieldState) this.fieldStates.get(index);

		if (fieldState == null) {
			// Both getJSONObject and getString throw JSONException for a missing or malformed
			// entry, which every caller catches and logs.
			JSONObject fieldDefData = this.fieldDefinitions.getJSONObject(index);
			String type = fieldDefData.getString("type");
			Log.d(TAG, "New FieldState created of type " + type);
			// Context and content come from init(), so init() must run before the first state is
			// created.
			fieldState = FieldRegistry.getInstance().createField(type, this.context, fieldDefData, this.content, this);
			this.fieldStates.put(index, fieldState);
		}

		return fieldState;
	}


	// PIN inputs are only persisted when explicitly requested, all other fields by default
	private boolean shouldPersist(String type, JSONObject def) {
		// For example, {"type":"inputpin"} is not persisted and {"type":"text"} is; a missing type
		// counts as a non-PIN field.
		if ("inputpin".equals(type)) {
			return def.optBoolean("persist", false);
		}
		return def.optBoolean("persist", true);
	}


	@Override
	public boolean isEmpty() {
		// Every field is checked even after one fails, so all states get created. The result is
		// true only when each state is valid and each definition parsed, and it is true for an
		// empty form.
		boolean formOk = true;

		for (int i = 0; i < this.fieldDefinitions.length(); i++) {
			try {
				FieldState field = this.getFieldState(i);
				if (!field.isFieldValid() || !formOk) {
					formOk = false;
				}
			} catch (JSONException x) {
				Log.e(TAG, "Bad field definition", x);
				formOk = false;
			}
		}

		return formOk;
	}


	@Override
	public void onValueChanged(String key, Object item) {
		this.valueDispatcher.notifyListeners(key, item);
	}


	@Override
	public JSONObject getData() {
		return this.owner.toJson();
	}


	@Override
	public void registerField(int index, FormField field) {
		try {
			// State and view are wired both ways. The listener is attached before reset() so
			// whatever reset() reports reaches the field.
			FieldState fieldState = this.getFieldState(index);
			field.setFieldState(fieldState);
			fieldState.setListener(field.getFieldStateListener());
			fieldState.reset();
		} catch (JSONException x) {
			Log.e(TAG, "Could not create fieldstate", x);
		}

	}


	@Override
	public ScreenMode getScreenMode() {
		return this.screenMode;
	}


	@Override
	public void setData(final JSONObject item) {
		// The action is built from item with the owner's current JSON as its content, bound to
		// this screen mode, and executed with the context from init().
		Content content = new JsonContent(this.getData());

		new Action.ActionBuilder()
			.fromJson(this.context, item, content, true)
			.setAffinity(this.screenMode)
			.execute(this.context);
	}


	@Override
	public void onFieldEvent(FieldBinding binding, String key) {
		this.valueDispatcher.addListener(binding, key);
	}


	@Override
	public boolean isValid() {
		return this.owner.isEmpty();
	}


	@Override
	public JSONObject toJson() {
		JSONObject res = new JSONObject();

		for (int i = 0; i < this.fieldDefinitions.length(); i++) {
			try {
				JSONObject def = this.fieldDefinitions.getJSONObject(i);
				String key = def.optString("key", null);

				// Skips missing and empty keys and reads getValue(), whereas the persisted and
				// all-value exports skip only missing keys and read getState().
				if (!TextUtils.isEmpty(key)) {
					FieldState state = this.getFieldState(i);
					if (state.getValue() != null) {
						res.put(key, state.getValue());
					}
				}
			} catch (JSONException x) {
				Log.e(TAG, "Bad field definition", x);
			}
		}

		return res;
	}


	@Override
	public boolean isDirty() {
		return this.enabled;
	}


	public JSONObject getPersistedValues() {
		JSONObject resultset = new JSONObject();

		for (int i = 0; i < this.fieldDefinitions.length(); i++) {
			try {
				JSONObject def = this.fieldDefinitions.getJSONObject(i);
				String type = def.optString("type", null);
				String key = def.optString("key", null);

				if (key == null) {
					continue;
				}

				if (shouldPersist(type, def)) {
					FieldState field = this.getFieldState(i);
					Object value = field.getState();

					if (value != null) {
						resultset.put(key, value);
					}
				}
			} catch (JSONException x) {
				Log.e(TAG, "Failed to read field configuration", x);
			}
		}

		return resultset;
	}


	public void refresh() {
		// refresh, startFields and stopFields each create any missing state while looping, and
		// call clear, refresh or stop only on states implementing Clearable, Refreshable or
		// Stoppable.
		for (int i = 0; i < this.fieldDefinitions.length(); i++) {
			try {
				FieldState state = this.getFieldState(i);
				if (state instanceof Clearable) {
					((Clearable) state).clear();
				}
			} catch (JSONException x) {
				Log.e(TAG, "Failed to read field configuration", x);
			}
		}
	}


	public JSONObject getAllValues() {
		JSONObject result = new JSONObject();

		for (int i = 0; i < this.fieldDefinitions.length(); i++) {
			try {
				JSONObject def = this.fieldDefinitions.getJSONObject(i);
				String key = def.optString("key", null);

				if (key == null) {
					continue;
				}

				FieldState field = this.getFieldState(i);
				Object obj = field.getState();

				if (obj != null) {
					result.put(key, obj);
				}
			} catch (JSONException x) {
				Log.e(TAG, "Failed to read field configuration", x);
			}
		}

		return result;
	}


	public boolean hasPendingChanges() {
		for (int i = 0; i < this.fieldDefinitions.length(); i++) {
			try {
				FieldState state = this.getFieldState(i);
				if (state instanceof Validatable) {
					// Returns true at the first Validatable state whose isValid() is true; states
					// of other types are ignored, and an empty form gives false.
					if(((Validatable) state).isValid()) {
						return true;
					}
				}
			} catch (JSONException x) {
				Log.e(TAG, "Failed to read field configuration", x);
			}
		}

		return false;
	}


	public void startFields() {
		for (int i = 0; i < this.fieldDefinitions.length(); i++) {
			try {
				FieldState state = this.getFieldState(i);
				if (state instanceof Refreshable) {
					((Refreshable) state).refresh();
				}
			} catch (JSONException x) {
				Log.e(TAG, "Failed to read field configuration", x);
			}
		}
	}


	public void restoreValues(JSONObject data) {
		for (int i = 0; i < this.fieldDefinitions.length(); i++) {
			try {
				JSONObject def = this.fieldDefinitions.getJSONObject(i);
				String key = def.optString("key", null);

				if (key == null) {
					continue;
				}

				if (data.has(key)) {
					// optString turns non-string values into text, so a stored number 5 is
					// restored as "5"; keys absent from data leave the field unchanged.
					String value = data.optString(key);
					if (value == null) {
						continue;
					}

					FieldState field = this.getFieldState(i);
					field.setValue(value);
				}
			} catch (JSONException x) {
				Log.e(TAG, "Failed to read field configuration", x);
			}
		}
	}


	public void clearValues() {
		for (int i = 0; i < this.fieldDefinitions.length(); i++) {
			try {
				JSONObject def = this.fieldDefinitions.getJSONObject(i);
				String key = def.optString("key", null);

				if (key == null) {
					continue;
				}

				FieldState field = this.getFieldState(i);
				// Only fields with a key are cleared, each by setting an empty string through
				// setValue.
				field.setValue("");
			} catch (JSONException x) {
				Log.e(TAG, "Failed to read field configuration", x);
			}
		}
	}


	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	public void init(Context context, JSONArray definition, Content content) {
		// A null definition becomes an empty array, so later loops do nothing.
		this.fieldDefinitions = definition == null ? new JSONArray() : definition;
		this.content = content;
		this.context = context;
	}


	public void stopFields() {
		for (int i = 0; i < this.fieldDefinitions.length(); i++) {
			try {
				FieldState state = this.getFieldState(i);
				if (state instanceof Stoppable) {
					((Stoppable) state).stop();
				}
			} catch (JSONException x) {
				Log.e(TAG, "Failed to read field configuration", x);
			}
		}
	}

}
