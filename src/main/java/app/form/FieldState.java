package app.form;

/**
 * State behind one form field: its value, validity, reset and change listener.
 */
public interface FieldState {
	
	public void reset();

	/* Returns the value of the field */
	public Object getValue();
	
	/* Set the internal state of the field */
	public void setValue(String json);
	
	/* Returns the state of the form field */
	public Object getState();
	
	/* Returns true if the field is valid */
	public boolean isFieldValid();
	
	public void setListener(FieldStateListener fieldStateListener);

}
