/*
 * Read-only form row showing a label and a value. In initialize both are taken from the field JSON
 * and resolved through FieldValueBus with the content store. It has no state listener and ignores
 * any state it is given, though its factory still builds a ValueField for the "item" type.
 * bindListener themes both texts from the stored JSON, so initialize must run first.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Set;

import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.Theme;
import app.form.FieldFactory;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FieldValueBus;
import app.form.FormCallbacks;
import app.form.FormField;
import app.form.FormHost;
import app.form.ValueField;
import app.util.SetUtils;

import org.json.JSONObject;

import app.content.Content;

public class ItemField extends RelativeLayout implements FormField {
    private TextView labelView;
    private TextView valueView;
    private JSONObject json;

    public ItemField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(ResourceIds3.item_field, this, true);

        labelView = (TextView) findViewById(ResourceIds2.label);
        valueView = (TextView) findViewById(ResourceIds2.value);
    }

    @Override
    public void bindListener(Theme theme) {
        // Colours and fonts fall back to the "itemLabel" and "itemValue" theme keys instead of the
        // input fields' "label" and "value".
        labelView.setTextColor(theme.getColor(json.optString("labelColor", "itemLabel")));
        theme.applyFont(labelView, json.optString("labelFont", "itemLabel"));

        valueView.setTextColor(theme.getColor(json.optString("valueColor", "itemValue")));
        theme.applyFont(valueView, json.optString("valueFont", "itemValue"));

    }

    @Override
    public FieldStateListener getFieldStateListener() {
        // Returns null, so this view offers no listener for state updates.
        return null;
    }

    @Override
    public void initialize(FormHost host, JSONObject field, Content store) {
        this.json = field;
        String label = FieldValueBus.createField(getContext(), field.optString("label", ""), store);
        labelView.setText(label);

        // The value is resolved once; nothing in this class updates it after this call.
        String value = FieldValueBus.createField(getContext(), field.optString("value", ""), store);
        valueView.setText(value);
    }

    @Override
    public void setFieldState(FieldState state) {

    }

    /**
     * Builds the row for the type "item"; createField gives a ValueField even though setFieldState
     * discards it.
     */
    public static class ItemFactory implements FieldFactory {
        @Override
        public View createView(ViewGroup parent, LayoutInflater inflater) {
            return inflater.inflate(ResourceIds3.field_item, parent, false);
        }

        @Override
        public Set<String> getFieldTypes() {
            return SetUtils.setOf("item");
        }

        @Override
        public FieldState createField(Context context, JSONObject field,
                Content store, FormCallbacks formCallbacks) {
            return new ValueField(context, field, store);
        }
    }
}
