/*
 * Contract for a form field view: initialized from its JSON item and content, given the theme as
 * listener, holding a replaceable FieldState.
 */
package app.form;

import app.core.Theme;
import app.content.Content;

import org.json.JSONObject;

public interface FormField {

	public abstract void initialize(FormHost formHost, JSONObject item, Content content);

	public abstract void bindListener(Theme listener);

	public abstract FieldStateListener getFieldStateListener();

	public abstract void setFieldState(FieldState fieldState);

}
