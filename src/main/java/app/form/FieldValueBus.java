/*
 * Routes field values to bindings. addListener files each binding under the first dot-separated
 * segment of its path, and notifyListeners sends a value to every binding filed under that exact
 * key, pulling a nested string out of JSON objects. createField resolves a binding source string
 * to text through BindingResolver.
 */
package app.form;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.util.JsonUtils;
import taltetro.binding.BindingResolver;
import app.content.Content;

public class FieldValueBus {


	public FieldValueBus() {
		super();
	}


	// Bindings grouped by the first segment of their key path
	private Map listeners = new HashMap();


	public static String createField(Context context, String source, Content content) {
		JSONObject o = BindingResolver.parseSource(source);
		boolean isLocal = "local".equals(o.optString("type"));
		String sourceValue = BindingResolver.resolveText(context, o, content);
		return sourceValue;
	}


	public void addListener(FieldBinding binding, String path) {
		// split drops trailing empty strings, so a path made only of dots, such as ".", yields no
		// segments and is ignored; "user.name" is filed under "user".
		String[] split = path.split("\\.");
		if (split.length == 0) {
			return;
		}

		String key = split[0];
		List bindings = (List)this.listeners.get(key);

		if (bindings == null) {
			bindings = new ArrayList();
			this.listeners.put(key, bindings);
		}

		bindings.add(binding);
	}


	public void notifyListeners(String key, Object value) {
		List list = (List)this.listeners.get(key);

		if (list == null) {
			return;
		}

		Iterator it = list.iterator();

		while (it.hasNext()) {
			FieldBinding binding = (FieldBinding) it.next();

			String path = "";

			if (value instanceof String) {
				path = (String) value;
			} else if (value instanceof JSONObject) {
				// For a JSON value, the binding's own key picks the nested field: key
				// "user.address.city" reads "address.city" from the object, and a key without a
				// dot is skipped. Any other value type, including null, sends an empty string.
				String[] split = binding.getKey().split("\\.");
				if (split.length == 0 || binding.getKey().indexOf('.') < 0) {
					continue;
				}
				String key2 = split[0];
				String key3 = binding.getKey().substring(key2.length() + 1);
				path = JsonUtils.getStringByPath((JSONObject)value, key3);
			}

			binding.setValue2(path);
		}
	}


}
