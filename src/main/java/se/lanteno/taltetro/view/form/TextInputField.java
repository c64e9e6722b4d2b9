/*
 * Holds a text input's current text and error message, checks it against a required flag and an
 * optional named validator, and mirrors changes to a TextInputListener. setValue sets the text,
 * isFieldValid sets or clears the error through showError, and reset sends both back to the
 * listener.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;

import app.core.LocalizationManager;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.Refreshable;
import app.validation.Validator;
import app.validation.ValidatorRegistry;

import org.json.JSONObject;

public class TextInputField implements FieldState, Refreshable {
    private String text;
    private String error;
    private TextInputListener listener;
    private boolean required;
    private Validator validator;

    public interface TextInputListener extends FieldStateListener {
        void setText(String text);

        void setError(String error);

        void onReset();
    }

    public TextInputField(final Context context, final JSONObject properties) {
        required = properties.optBoolean("required", false);

        // A validator is looked up only when "validation" is present; otherwise only the required
        // check applies.
        final String textValidation = properties.optString("validation", null);
        if (textValidation != null) {
            validator = ValidatorRegistry.getProvider(context).getValidator(textValidation);
        }
    }

    private void showError(final String message) {
        error = message;
        if (listener != null) {
            listener.setError(message);
        }
    }

    @Override
    public boolean isFieldValid() {

        // The required check comes before the validator, so an empty required field shows the
        // translated required message; text must have been set through setValue before this check.
        if (required && text.length() == 0) {
            showError(LocalizationManager.getInstance().translate("taltetro.default.input.value.required"));
            return false;
        }

        if (validator != null && !validator.isValid(text)) {
            showError(validator.getErrorMessage());
            return false;
        }

        // Passing null clears any error shown before.
        showError(null);
        return true;
    }

    @Override
    public void refresh() {
        if (listener != null) {
            listener.onReset();
        }
    }

    //region interface FieldState

    @Override
    public Object getState() {
        return text;
    }

    @Override
    public void reset() {
        // reset calls the listener without a null check, so setListener must have been called
        // first.
        listener.setText(text);
        listener.setError(error);
    }

    @Override
    public void setListener(FieldStateListener listener) {
        this.listener = (TextInputListener) listener;
    }

    @Override
    public void setValue(String value) {
        text = value;
        if (listener != null) {
            listener.setText(text);
        }
    }

    @Override
    public Object getValue() {
        return text;
    }

    //endregion
}
