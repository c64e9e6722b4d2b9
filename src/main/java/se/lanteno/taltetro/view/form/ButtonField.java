/*
 * Form button that, when tapped, hides the soft keyboard. It then optionally checks the whole form
 * and a configured validator, and finally hands its own field config to the host through setData.
 * initialize must run before bindListener, because bindListener reads fieldConfig for its theme
 * keys. The nested factory inflates the button layout for the "button" field type and creates a
 * ValueField as its state.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import app.content.Content;

import app.core.Layouts;
import app.core.ResourceAccess;
import app.core.Theme;
import app.core.ViewStyler;
import app.core.ViewUtils;

import app.dialog.MessageDialog;

import app.form.FieldFactory;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FieldValueBus;
import app.form.FormCallbacks;
import app.form.FormField;
import app.form.FormHost;
import app.form.ValueField;

import java.io.IOException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.SetUtils;

import app.validation.JsonValidator;
import app.validation.ValidatorFactory;

public class ButtonField extends AppCompatTextView implements FormField {
    private static final String TAG = ButtonField.class.getSimpleName();

    /**
     * Host passed to initialize; the click handler uses it for validation, reading data and
     * submitting.
     */
    private FormHost formController;
    private JSONObject fieldConfig;
    private JsonValidator validator;

    public ButtonField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context must be a FragmentActivity; any other context makes the cast throw
     * ClassCastException.
     */
    private void showAlert(String message) {
        MessageDialog dialog = MessageDialog.newInstance(message);
        dialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(), null);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public void bindListener(Theme theme) {
        // Each style key in the config names a theme entry, with button defaults. For example, a
        // config without "color" takes the background from the theme key "button".
        this.setTextColor(theme.getColor(fieldConfig.optString("textcolor", "buttonText")));
        theme.applyFont(this, fieldConfig.optString("font", "buttonText"));

        int backgroundColor = theme.getColor(fieldConfig.optString("color", "button"));
        int pressedColor = theme.getColor(fieldConfig.optString("pressedColor", "buttonPressed"));

        // The same color at both gradient ends gives a flat fill. The two pairs hold the normal
        // and pressed colors, and the last argument is 5 dp converted to rounded pixels for the
        // current display.
        Drawable background = ViewStyler.createGradientBackground(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {backgroundColor, backgroundColor},
                new int[] {pressedColor, pressedColor},
                ViewUtils.dpToPxRounded(getContext(), 5)
        );

        ViewUtils.setBackgroundDrawable(this, background);
    }

    @Override
    public FieldStateListener getFieldStateListener() {
        return null;
    }

    @Override
    public void initialize(final FormHost formController, JSONObject fieldConfig, Content boundData) {
        this.formController = formController;
        this.fieldConfig = fieldConfig;

        // Resolve the label against the bound data
        setText(FieldValueBus.createField(getContext(), fieldConfig.optString("label", ""), boundData));

        // A validator is created only when a "validation" object exists and its "config" resource
        // is available. A missing resource leaves the validator null without logging; a JSON or
        // read error is logged. In every such case, clicks skip this validation step.
        JSONObject validatorJson = fieldConfig.optJSONObject("validation");
        if (validatorJson != null) {
            ResourceAccess resourceBundle = new ResourceAccess(getContext());
            try {
                String resource = validatorJson.getString("config");
                if (resourceBundle.isAvailable(resource)) {
                    JSONObject validatorConfig = new JSONObject(resourceBundle.readString(resource));
                    validator = ValidatorFactory.createValidator(validatorJson.getString("validator"), validatorConfig);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to load form validator config", e);
            } catch (IOException e) {
                Log.e(TAG, "Failed to read validator configuration", e);
            }
        }


        // Steps run in a fixed order: hide the keyboard, check form validity when "validatefields"
        // is true, then run the validator against the form's data. Either failed check returns
        // before setData, so the config is only submitted when every enabled check passes.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                if (ButtonField.this.fieldConfig.optBoolean("validatefields", false)) {
                    if (!ButtonField.this.formController.isValid()) {
                        return;
                    }
                }

                if (validator != null) {
                    // Only this validator shows a dialog, with its own error message; a failed
                    // form-wide check returns without any message from this button.
                    if (!validator.isValid(ButtonField.this.formController.getData())) {
                        showAlert(validator.getErrorMessage());
                        return;
                    }
                }
                ButtonField.this.formController.setData(ButtonField.this.fieldConfig);
            }
        });

    }

    @Override
    public void setFieldState(FieldState state) {

    }

    /**
     * Factory for the "button" type; the state it creates is a plain ValueField built from the
     * same config and bound data.
     */
    public static class ButtonFieldFactory implements FieldFactory {

        @Override
        public View createView(ViewGroup parent, LayoutInflater inflater) {
            return inflater.inflate(Layouts.field_button, parent, false);
        }

        @Override
        public Set<String> getFieldTypes() {
            return SetUtils.setOf(new String[] {"button"});
        }

        @Override
        public FieldState createField(Context context, JSONObject fieldConfig, Content boundData, FormCallbacks callbacks) {
            return new ValueField(context, fieldConfig, boundData);
        }
    }
}
