/*
 * Holds a text form value checked by a required flag and an optional validator from the registry,
 * and reports results through a ValidatedTextListener. The constructor reads the initial value
 * from the JSON. For a "value" object of type "local", it hands itself and the object's inner
 * value to the host; getKey returns the same key. isFieldValid stores its error message, so reset
 * can later restore both the text and the error on a newly attached view.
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

public class ValidatedTextField implements FieldState, FieldBinding {

    private FormCallbacks host;

    private JSONObject json;

    private ValidatedTextListener listener;

    private Validator validator;

    private String value;

    private boolean required;

    private String error;

    public ValidatedTextField(Context context, JSONObject json, Content content, FormCallbacks host) {
        this.host = host;
        this.json = json;

        String id = json.optString("validation", null);
        if (id != null) {
            validator = ValidatorRegistry.getProvider(context).getValidator(id);
        }
        String jsonValue = this.json.optString("value", "");
        this.value = FieldValueBus.createField(context, jsonValue, content);
        // The host is called before required is read, so during that callback required is still
        // false.
        resolveLocal(json.optJSONObject("value"));
        this.required = json.optBoolean("required", false);
    }

    private void resolveLocal(JSONObject json) {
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
            // Gives "" when "value" is a plain string, since getJSONObject then throws
            // JSONException.
            return json.getJSONObject("value").getString("value");
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public void setValue2(String value) {
        this.value = value;
        if (listener != null) {
            listener.showValue(value);
        }
    }

    private void showError(String error) {
        // Stored even when no listener is attached, so reset can show it later.
        this.error = error;
        if (listener != null) {
            listener.showErrorText(error);
        }
    }

    @Override
    public boolean isFieldValid() {
        // Required is checked before the validator, so an empty required field reports the
        // required message; a null error clears the message on success.
        if (required && TextUtils.isEmpty(value)) {
            showError("This field is required");
            return false;
        }
        
        if (validator != null && (! validator.isValid(value))) {
            String errorMessage = validator.getErrorMessage();
            showError(errorMessage);
            return false;
        }
        
        showError(null);
        return true;
    }

    @Override
    public Object getState() {
        // Both null and "" yield null, so an empty field contributes no state.
        return TextUtils.isEmpty(value) ? null : value;
    }

    @Override
    public void reset() {
        // Requires a listener, as it is called here without a null check.
        listener.showValue(value);
        listener.showErrorText(error);
    }

    public void storeValue(String value) {
        // Turns empty text into null and does not notify the listener, so the view keeps what it
        // already shows.
        if (TextUtils.isEmpty(value)) {
            value = null;
        }

        this.value = value;
    }

    @Override
    public void setListener(FieldStateListener listener) {
        this.listener = (ValidatedTextListener) listener;
    }

    public interface ValidatedTextListener extends FieldStateListener {
        void showValue(String value);

        void showErrorText(String error);
    }

    @Override
    public void setValue(String value) {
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
