/*
 * Multi-line text input for forms: it inflates a label and an edit box, fills them from the
 * field's JSON description and keeps a TextFieldWithError state in step with what the user types.
 * The form calls initialize with the field JSON, which also registers the text watcher.
 * bindListener reads that stored JSON to apply theme colours, fonts and a bordered background, so
 * initialize must run first. setFieldState supplies the state that onTextChanged writes into, and
 * showValue and setError let the state push text and errors back into the edit box.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

/**
 * Form field for the "inputtextarea" type. The view is its own state listener and copies every
 * text change into its TextFieldWithError state.
 */
public class InputTextArea extends RelativeLayout
        implements FormField, TextFieldWithError.TextWithErrorListener, TextWatcher {
    private TextView labelView;
    private EditText editText;
    /**
     * Null until setFieldState runs; text typed before then is not stored anywhere.
     */
    private TextFieldWithError state;
    /**
     * Field description saved by initialize and read again by bindListener; null before
     * initialize.
     */
    private JSONObject json;

    public InputTextArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaches the layout to this view (attachToRoot true), so the label and value children
        // can be found by id on the next lines.
        inflater.inflate(ResourceIds3.input_text_area, this, true);

        labelView = findViewById(ResourceIds2.label);
        editText = findViewById(ResourceIds2.value);
    }

    @Override
    public void showValue(String value) {
        // Goes through the EditText, so the registered watcher fires and onTextChanged writes the
        // same text back to the state.
        editText.setText(value);
    }

    @Override
    public void setError(String errorText) {
        editText.setError(errorText);
    }

    @Override
    public void bindListener(Theme theme) {
        // Each colour and font is looked up by a theme key taken from the JSON, falling back to
        // "label" or "value"; json is null until initialize runs, so this must come after it.
        int labelColor = theme.getColor(json.optString("labelColor", "label"));
        labelView.setTextColor(labelColor);
        theme.applyFont(labelView, json.optString("labelFont", "label"));

        int valueColor = theme.getColor(json.optString("valueColor", "value"));
        editText.setTextColor(valueColor);
        theme.applyFont(editText, json.optString("valueFont", "value"));

        // The background is a stroked shape filled with the theme's inputBackground colour and
        // outlined with inputBorder, using 5 dp converted to whole pixels.
        Drawable background = ViewStyler.createStrokedBackground(getContext(),
                theme.getColor("inputBackground"), theme.getColor("inputBorder"),
                ViewUtils.dpToPxRounded(getContext(), 5));
        ViewUtils.setBackgroundDrawable(this, background);
    }

    @Override
    public FieldStateListener getFieldStateListener() {
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(state != null) {
            // Copies the full current text, not just the changed range, on every edit.
            state.storeValueQuietly(s.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void initialize(FormHost host, JSONObject field, Content store) {
        this.json = field;

        // Disables editing only when the value's string form is exactly "false"; a missing key
        // gives null and leaves the box editable.
        String editable = field.optString("editable", null);
        if(editable != null && editable.equals("false")) {
            editText.setEnabled(false);
            editText.setFocusable(false);
        }

        // The label text is passed through FieldValueBus with the content store before display; an
        // empty result hides the label so it takes no space.
        String label = FieldValueBus.createField(getContext(), field.optString("label", ""),
                store);
        if(!TextUtils.isEmpty(label)) {
            labelView.setVisibility(VISIBLE);
            labelView.setText(label);
        } else {
            labelView.setVisibility(GONE);
        }

        String hint = field
                .optString("hint", "");
        hint = FieldValueBus.createField(getContext(), hint, store);
        editText.setHint(hint);

        // The watcher is added only here, after the hint is set, so edits and showValue calls
        // before initialize do not reach onTextChanged.
        editText.addTextChangedListener(this);
    }

    @Override
    public void setFieldState(FieldState state) {
        // Any state that is not a TextFieldWithError throws ClassCastException here.
        this.state = (TextFieldWithError) state;
    }

    /**
     * Registers this widget for the single type "inputtextarea": createView inflates the field
     * layout without attaching it to parent, and createField builds the TextFieldWithError state
     * that setFieldState later casts to.
     */
    public static class TextAreaFactory implements FieldFactory {
        @Override
        public View createView(ViewGroup parent, LayoutInflater inflater) {
            return inflater.inflate(ResourceIds3.field_input_text_area, parent, false);
        }

        @Override
        public Set<String> getFieldTypes() {
            return SetUtils.setOf("inputtextarea");
        }

        @Override
        public FieldState createField(Context context, JSONObject field, Content store,
                FormCallbacks formCallbacks) {
            return new TextFieldWithError(context, field, store, formCallbacks);
        }
    }
}
