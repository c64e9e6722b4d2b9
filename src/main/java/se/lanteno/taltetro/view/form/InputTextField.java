/*
 * Single-line form input covering pin, number, phone, amount, decimal and plain text fields, with
 * a clear button. initialize reads the field JSON for editability, secrecy, label, hint and type,
 * copies any state text already present into the box and then chooses the keyboard input type.
 * bindListener later themes the view from that same JSON, so it depends on initialize having run.
 * Every text change, whether from the user, showValue or clear, passes through onTextChanged,
 * which stores the text in the TextFieldWithError state and, for an editable field, shows the
 * clear button only while the box is non-empty.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Set;

import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.Theme;
import app.core.ViewStyler;
import app.core.ViewUtils;
import app.form.FieldFactory;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FieldValueBus;
import app.form.FormCallbacks;
import app.form.FormField;
import app.form.FormHost;
import app.util.SetUtils;

import org.json.JSONObject;

import app.content.Content;

public class InputTextField extends RelativeLayout implements FormField, TextWatcher,
        TextFieldWithError.TextWithErrorListener {

    private TextView labelView;
    private EditText editText;
    private ImageView clearButton;
    private TextFieldWithError state;
    private JSONObject json;
    /**
     * False until initialize reads the "editable" flag; until then onTextChanged leaves the clear
     * button as the layout set it.
     */
    private boolean editable;
    /**
     * Read from "secret" in initialize before setType runs, because setType depends on it.
     */
    private boolean secret;

    public InputTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(ResourceIds3.input_text_field, this, true);

        labelView = (TextView) findViewById(ResourceIds2.label);
        editText = (EditText) findViewById(ResourceIds2.value);
        // Registered at construction, so even the text set during initialize is reported to
        // onTextChanged.
        editText.addTextChangedListener(this);
        clearButton = findViewById(ResourceIds2.clear_button);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
    }

    /**
     * Maps a field type to an Android input type. An unrecognised or empty type leaves whatever
     * input type the layout gave the EditText, and the secret step below still applies to it.
     */
    private void setType(String str) {
        if ("inputpin".equals(str)) {
            editText.setInputType(
                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        } else if ("inputnumber".equals(str)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("inputphone".equals(str)) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if ("inputamount".equals(str)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if ("inputdecimalnumber".equals(str)) {
            editText.setInputType(
                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL |
                            InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else if ("inputtext".equals(str)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // For a secret "inputtext" field the class bits are TYPE_CLASS_TEXT, so
        // TYPE_TEXT_VARIATION_PASSWORD is OR-ed in. For "inputpin" the number password variation
        // is already set, so OR-ing it again changes nothing. A phone class matches neither branch
        // and is set back unchanged.
        int inputType = editText.getInputType();
        // secret fields get the password variation of their input class
        if(secret) {
            if((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
                inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
            } else if((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
                inputType |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            }

            editText.setInputType(inputType);
        }
    }

    @Override
    public void showValue(String value) {
        editText.setText(value);
    }

    @Override
    public void bindListener(Theme theme) {
        int labelColor = theme.getColor(json.optString("labelColor", "label"));
        labelView.setTextColor(labelColor);
        theme.applyFont(labelView, json.optString("labelFont", "label"));

        int valueColor = theme.getColor(json.optString("valueColor", "value"));
        editText.setTextColor(valueColor);
        theme.applyFont(editText, json.optString("valueFont", "value"));
        // The clear icon is tinted with the same theme colour as the value text.
        clearButton.setColorFilter(theme.getColor(json.optString("valueColor", "value")));

        Drawable background = ViewStyler.createStrokedBackground(getContext(),
                theme.getColor("inputBackground"), theme.getColor("inputBorder"),
                ViewUtils.dpToPxRounded(getContext(), 5));
        ViewUtils.setBackgroundDrawable(this, background);
    }

    @Override
    public FieldStateListener getFieldStateListener() {
        return this;
    }

    public void clear() {
        // Setting empty text triggers onTextChanged, which stores the empty value and, when the
        // field is editable, hides the clear button.
        editText.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(state != null) {
            state.storeValueQuietly(s.toString());
        }
        if(editable) {
            // A length of zero hides the button and any text shows it; for non-editable fields its
            // visibility is never changed here.
            clearButton.setVisibility(s.length() == 0 ? GONE : VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void initialize(FormHost host, JSONObject field, Content store) {
        json = field;
        // Read as a boolean with default true, so only a false value disables the box.
        editable = field.optBoolean("editable", true);
        if(!editable) {
            editText.setEnabled(false);
            editText.setFocusable(false);
        }
        secret = field.optBoolean("secret", false);
        labelView.setText(FieldValueBus.createField(getContext(), field.optString("label", ""),
                store));
        String hint = field.optString("hint", "");
        editText.setHint(FieldValueBus.createField(getContext(), hint, store));

        // If the state arrived before initialize, its text is shown now; this setText also runs
        // onTextChanged, which writes the text back to the state.
        if(state != null) {
            editText.setText(state.getText());
        }
        // The type is applied last, after secret has been read; an absent "type" key gives an
        // empty string, which matches no branch.
        setType(field.optString("type"));
    }

    @Override
    public void setError(String errorText) {
        editText.setError(errorText);
    }

    @Override
    public void setFieldState(FieldState state) {
        this.state = (TextFieldWithError) state;
    }

    /**
     * One factory serves all six single-line types listed below. Each gets a TextFieldWithError
     * state, and setType picks the keyboard from the field's own "type" value.
     */
    public static class TextFieldFactory implements FieldFactory {
        @Override
        public View createView(ViewGroup parent, LayoutInflater inflater) {
            return inflater.inflate(ResourceIds3.field_input_text_field, parent, false);
        }

        @Override
        public Set<String> getFieldTypes() {
            return SetUtils.setOf("inputpin", "inputphone", "inputtext", "inputnumber",
                    "inputamount", "inputdecimalnumber");
        }

        @Override
        public FieldState createField(Context context, JSONObject field, Content store,
                FormCallbacks formCallbacks) {
            return new TextFieldWithError(context, field, store, formCallbacks);
        }
    }
}
