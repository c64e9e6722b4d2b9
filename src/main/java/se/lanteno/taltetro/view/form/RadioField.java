/*
 * Tracks which configured radio option is selected, as an index into the values array, and exposes
 * that option's value string. Options may be preselected with a selected flag, and a configured
 * value, after binding resolution, then overrides that choice. The selection and any
 * required-field error are mirrored to a RadioView once one is attached through setListener, and
 * reset replays them.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.form.FieldState;
import app.form.FieldStateListener;
import app.util.JsonUtils;
import taltetro.binding.BindingResolver;
import app.content.Content;

public class RadioField implements FieldState {

    private final static String TAG_NAME = "h";

    private RadioView view;
    private JSONArray options;
    /**
     * -1 means nothing is selected: getValue returns null and a required field fails validation.
     */
    private int selectedIndex = -1;
    private boolean required;
    private String error;

    public RadioField(Context context, JSONObject config, Content view) {

        options = JsonUtils.getJsonArrayByPath(config, "values");
        if (options == null) {
            options = new JSONArray();
        }
        applyOptions(context, config, view);

        required = config.optBoolean("required", false);
    }

    private void applyOptions(Context context, JSONObject config, Content view) {
        // If several options are flagged selected, the last one wins. A malformed entry is logged
        // and skipped.
        for (int i = 0; i < options.length(); i++) {
            try {
                if (options.getJSONObject(i).optBoolean("selected", false)) {
                    selectedIndex = i;
                }
            } catch (JSONException e) {
                Log.e(TAG_NAME, "Failed to parse configuration");
            }
        }
        String value = config.optString("value", null);
        value = BindingResolver.resolveTextSource(context, value, view);
        // An empty or unresolved value keeps the preselected option.
        if (!TextUtils.isEmpty(value)) {
            setValue(value);
        }
    }


    @Override
    public boolean isFieldValid() {
        if (required && selectedIndex == -1) {
            error = "This field is required";
            if (this.view != null) {
                this.view.setError("This field is required");
            }
            return false;
        }
        error = null;
        if (this.view != null) {
            this.view.setError(null);
        }
        return true;
    }

    /**
     * Sets the index without notifying the view or checking it against the options.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public Object getState() {
        return getValue();
    }

    @Override
    public void reset() {
        if (selectedIndex != -1) {
            this.view.setChecked(selectedIndex);
        }
        this.view.setError(error);
    }

    @Override
    public void setListener(FieldStateListener listener) {
        view = (RadioView) listener;
    }

    @Override
    public Object getValue() {
        if (selectedIndex == -1) {
            return null;
        }
        try {
            // An option without a value string yields an empty string instead of null.
            return options.getJSONObject(selectedIndex).getString("value");
        } catch (JSONException e) {
            Log.e(TAG_NAME, "Failed to parse configuration");
            return "";
        }
    }

    @Override
    public void setValue(String value) {
        try {
            // Matches by exact string. With duplicate values the last match wins, and no match
            // leaves the selection unchanged. A malformed option stops the scan at that entry.
            for (int i = 0; i < options.length(); i++) {
                String otherValue = options.getJSONObject(i).getString("value");
                if (value.equals(otherValue)) {
                    selectedIndex = i;
                    if (view != null) {
                        view.setChecked(i);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG_NAME, "Failed to parse values");
        }
    }

    public interface RadioView extends FieldStateListener {
        void setError(String error);
        void setChecked(int index);
    }
}
