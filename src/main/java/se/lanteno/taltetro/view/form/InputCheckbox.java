/*
 * Checkbox form field with an optional label. initialize fills the checkbox text and label from
 * the selector, and it turns the label into an underlined link that hands the selector to the host
 * when an "action" is present. Checked changes go to the CheckboxField through setChecked2, and
 * the state pushes values back through setChecked and setError. bindListener reads the stored
 * config, so initialize must run first.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

import app.content.Content;
import app.core.LayoutIds;
import app.core.Theme;
import app.core.ViewIds;
import app.form.FieldFactory;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FieldValueBus;
import app.form.FormCallbacks;
import app.form.FormField;
import app.form.FormHost;
import app.util.SetUtils;

import org.json.JSONObject;

public class InputCheckbox extends LinearLayout implements FormField, CheckboxField.CheckboxView, CompoundButton.OnCheckedChangeListener {

    /**
     * Null until setFieldState; checked changes before then are not forwarded.
     */
    private CheckboxField checkboxField;
    private CheckBox checkBox;
    private JSONObject config;
    private TextView labelView;

    public InputCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void hideKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses this view's window token to close the soft keyboard before the host acts on the
        // link.
        inputMgr.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.inputCheckboxContent, this, true);
        checkBox = findViewById(ViewIds.checkbox);
        labelView = findViewById(ViewIds.label);
    }

    @Override
    public void bindListener(Theme theme) {
        {
            // Checkbox text uses the lowercase keys "textcolor" and "font", both defaulting to the
            // "formText" theme key.
            String colorKey = config.optString("textcolor", "formText");
            int color = theme.getColor(colorKey);
            checkBox.setTextColor(color);

            String fontKey = config.optString("font", "formText");
            theme.applyFont(checkBox, fontKey);
        }
        {
            String colorKey = config.optString("labelColor", "label");
            int color = theme.getColor(colorKey);
            labelView.setTextColor(color);

            String fontKey = config.optString("labelFont", "label");
            theme.applyFont(labelView, fontKey);
        }
    }

    @Override
    public FieldStateListener getFieldStateListener() {
        return this;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A setChecked call coming from the state also fires this callback when the value actually
        // changes, so the value is echoed back through setChecked2.
        if (checkboxField != null) {
            checkboxField.setChecked2(isChecked);
        }
    }

    @Override
    public void initialize(final FormHost host, JSONObject selector, Content content) {
        config = selector;
        checkBox.setText(FieldValueBus.createField(getContext(), selector.optString("text", ""), content));
        String label = FieldValueBus.createField(getContext(), selector.optString("label", ""), content);
        // An empty resolved label hides the label view entirely.
        if (!TextUtils.isEmpty(label)) {
            labelView.setVisibility(VISIBLE);
            labelView.setText(label);
            // A label with an action becomes an underlined link
            if (selector.optString("action", null) != null) {
                labelView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        // The whole selector, not only the action, is passed to the host.
                        host.setData(config);
                    }
                });
                labelView.setPaintFlags(labelView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        } else {
            labelView.setVisibility(GONE);
        }
        // Registered at the end, so nothing done during initialize reaches the field state.
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void setError(String string) {
        labelView.setError(string);
    }

    @Override
    public void setFieldState(FieldState field) {
        checkboxField = (CheckboxField) field;
    }

    /**
     * Maps "inputcheckbox" to the field layout and a CheckboxField built from the selector and
     * content.
     */
    public static class InputCheckboxFactory implements FieldFactory {

        @Override
        public View createView(ViewGroup container, LayoutInflater inflater) {
            return inflater.inflate(LayoutIds.inputCheckboxField, container, false);
        }

        @Override
        public Set getFieldTypes() {
            return SetUtils.setOf(new String[]{"inputcheckbox"});
        }

        @Override
        public FieldState createField(Context context, JSONObject selector, Content content, FormCallbacks callbacks) {
            return new CheckboxField(context, selector, content);
        }
    }
}
