/*
 * FieldState holding a fixed string, resolved once from the item's "value" through
 * BindingResolver, or null when that key is absent. It always counts as valid, reports the same
 * string as value and state, ignores listeners, and keeps its value on reset.
 */
package app.form;

import android.content.Context;

import org.json.JSONObject;

import taltetro.binding.BindingResolver;
import app.content.Content;

public class ValueField implements FieldState {
	
	String value;
	
	public ValueField(Context context, JSONObject json, Content content) {
		if (json.has("value")) {
			value = BindingResolver.resolveTextSource(context, json.optString("value", null), content);
		}
	}
	
	@Override
	public boolean isFieldValid() {
		return true;
	}

	@Override
	public Object getState() {
		return value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(String s) {
		this.value = s;
	}

	@Override
	public void setListener(FieldStateListener valueUpdateListener) {
	}

	@Override
	public void reset() {
	}

}
