/*
 * Holds a JSON object that the view sets through storeValue, which also reports it to the form
 * under the configured key. The field is valid only once an object is stored, and reset pushes
 * that object back to the JsonView. setValue ignores its input, so text values never change the
 * field.
 */
package se.lanteno.taltetro.view.form;

import org.json.JSONException;
import org.json.JSONObject;

import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FormCallbacks;

public class JsonField implements FieldState {

    private JsonView view;
    private FormCallbacks store;
    private JSONObject config;
    private JSONObject json;

    public JsonField(JSONObject config, FormCallbacks store) {
        this.store = store;
        this.config = config;
    }

    @Override
    public boolean isFieldValid() {
        return json != null;
    }

    public void storeValue(JSONObject value) {
        this.json = value;
        try {
            // A config without a key skips the form callback silently, but the value stays stored
            // locally.
            String key = this.config.getString("key");
            this.store.onValueChanged(key, value);
        } catch (JSONException e) {
            // nothing
        }
    }

    @Override
    public Object getState() {
        return getValue();
    }

    @Override
    public void reset() {
        if (this.json != null) {
            this.view.setJson(this.json);
        }
    }

    @Override
    public void setListener(FieldStateListener listener) {
        this.view = (JsonView) listener;
    }

    @Override
    public Object getValue() {
        return this.json;
    }

    public interface JsonView extends FieldStateListener {
        void setJson(JSONObject json);
    }

    @Override
    public void setValue(String value) {

    }
}
