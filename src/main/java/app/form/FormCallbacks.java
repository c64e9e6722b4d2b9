/*
 * Lets fields report events and value changes back to the form, and query dirtiness.
 */
package app.form;

public interface FormCallbacks {
	
	public void onFieldEvent(FieldBinding field, String event);
	
    public boolean isDirty();
    
    public void onValueChanged(String modelKey, Object value);
	
}
