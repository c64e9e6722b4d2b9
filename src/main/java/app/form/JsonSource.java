/*
 * Contract for objects that report emptiness and export themselves as a JSONObject.
 */
package app.form;

import org.json.JSONObject;

public interface JsonSource {
	
	public boolean isEmpty();

	public JSONObject toJson();

}
