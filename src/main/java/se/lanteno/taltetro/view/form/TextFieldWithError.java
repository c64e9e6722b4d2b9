/*
 * Holds a text form value with optional required and validator checks, and reports problems to a
 * TextWithErrorListener as an error string. The initial value comes from the JSON "value" entry.
 * When that entry is an object of type "local", the host is called from the constructor with this
 * field and the entry's inner value, which getKey also returns. setValue and setValue2 update both
 * the value and the view, while storeValueQuietly updates only the value.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.text.TextUtils;

import app.content.Content;
import app.form.FieldBinding;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FieldValueBus;
import app.form.FormCallbacks;
import app.validation.Validator;
import app.validation.ValidatorRegistry;

import org.json.JSONException;
import org.json.JSONObject;

public class TextFieldWithError implements FieldState, FieldBinding {

    private JSONObject json;

    private Validator validator;

    private String value;

    private boolean required;

    private String error;

    private TextWithErrorListener listener;

    public TextFieldWithError(Context context, JSONObject json, Content content, FormCallbacks host) {
        this.json = json;

        // With no "validation" key the validator stays null and only the required check applies.
        String id = json.optString("validation", null);
        if (id != null) {
            validator = ValidatorRegistry.getProvider(context).getValidator(id);
        }

        String jsonValue = this.json.optString("value", "");
        // optString turns an object-valued "value" into its JSON text, so this line and
        // resolveLocal both read the same entry.
        this.value = FieldValueBus.createField(context, jsonValue, content);
        this.required = json.optBoolean("required", false);

        // Runs last, so the host callback sees value, validator and required already set; the
        // listener is still unset at this point.
        resolveLocal(json.optJSONObject("value"), host);
    }

    private void resolveLocal(JSONObject json, FormCallbacks host) {
        if (json == null) {
            return;
        }

        String type = json.optString("type");
        String value = json.optString("value");
        if ("local".equals(type)) {
            host.onFieldEvent(this, value);
        }
    }

    @Override
    public String getKey() {
        try {
            // Returns "" when "value" is a plain string or lacks an inner "value".
            return json.getJSONObject("value").getString("value");
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public void setValue2(String value) {
        setValueAndNotify(value);
    }

    private void showError(String error) {
        this.error = error;
        if (listener != null) {
            listener.setError(error);
        }
    }

    @Override
    public boolean isFieldValid() {
        // The required check runs first, so an empty required field shows the required message
        // rather than the validator's.
        if (required && TextUtils.isEmpty(value)) {
            if (listener != null) {
                // Without a listener no error is shown or stored, but the result is still
                // returned.
                showError("This field is required");
            }
            return false;
        }

        if (validator != null && (!validator.isValid(value))) {
            if (listener != null) {
                String errorMessage = validator.getErrorMessage();
                showError(errorMessage);
            }
            return false;
        }

        if (listener != null) {
            showError(null);
        }
        return true;
    }

    @Override
    public Object getState() {
        // Empty text counts as no state, so both null and "" yield null.
        return TextUtils.isEmpty(value) ? null : value;
    }

    public String getText() {
        return value;
    }

    @Override
    public void reset() {
        // Requires a listener, as it is called here without a null check; restores both the text
        // and the last stored error.
        listener.showValue(value);
        listener.setError(error);
    }

    public void storeValueQuietly(String value) {
        // The listener is not called, so the view is not updated.
        this.value = value;
    }

    @Override
    public void setListener(FieldStateListener listener) {
        this.listener = (TextWithErrorListener) listener;
    }

    public interface TextWithErrorListener extends FieldStateListener {
        void showValue(String value);

        void setError(String error);
    }

    @Override
    public void setValue(String value) {
        setValueAndNotify(value);
    }

    private void setValueAndNotify(String value) {
        this.value = value;
        if (listener != null) {
            listener.showValue(value);
        }
    }

    @Override
    public Object getValue() {
        return value;
    }
}
