/*
 * Holds the checked state of one form checkbox, seeded from the configured value after binding
 * resolution, and pushes that state and any validation error to a CheckboxView. The view attaches
 * through setListener. Until then changes are only stored, and reset replays the stored error and
 * checked state onto the view.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

import taltetro.binding.BindingResolver;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.content.Content;

public class CheckboxField implements FieldState {

    private boolean required;
    private CheckboxView view;
    private boolean checked;
    private String error;

    public CheckboxField(Context context, JSONObject config, Content view) {
        required = config.optBoolean("required", false);
        String value = BindingResolver.resolveTextSource(context, config.optString("value", null), view);
        setValue(value);
    }

    private void showError(String errorMessage) {
        error = errorMessage;
        if (this.view != null) {
            this.view.setError(errorMessage);
        }
    }

    @Override
    public boolean isFieldValid() {
        if (required && !checked) {
            showError("This checkbox is required");
            return false;
        }
        showError(null);
        return true;
    }

    @Override
    public Serializable getValue() {
        // Autoboxed to Boolean, so getState also returns a Boolean.
        return checked;
    }

    /**
     * Updates only the stored state and does not notify the view, unlike setValue.
     */
    public void setChecked2(boolean checked) {
        this.checked = checked;
    }

    @Override
    public Object getState() {
        return getValue();
    }

    @Override
    public void reset() {
        this.view.setError(error);
        this.view.setChecked(checked);
    }

    @Override
    public void setListener(FieldStateListener listener) {
        view = (CheckboxView) listener;
    }

    @Override
    public void setValue(String value) {
        // Only the exact string "true" checks the box. Null, empty or any other text such as
        // "TRUE" or "1" leaves it unchecked.
        checked = "true".equals(value);
        if (this.view != null) {
            this.view.setChecked(checked);
        }
    }

    public interface CheckboxView extends FieldStateListener {
        void setChecked(boolean checked);
        void setError(String error);
    }
}
