/*
 * Form owner that validates, reads and writes its data as JSON, records fields by position, and
 * reports screen mode.
 */
package app.form;

import app.core.ScreenMode;

import org.json.JSONObject;

public interface FormHost {
	
	public boolean isValid();
	 
	public JSONObject getData();

	public void setData(JSONObject values);
	
	public void registerField(int pos, FormField field);

	public ScreenMode getScreenMode();

}
