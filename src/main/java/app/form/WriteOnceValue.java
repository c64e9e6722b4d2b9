package app.form;

// Holds a value and allows one single update
public class WriteOnceValue {

	private Object value;

	private boolean modified = false;

	// True if null equals null
	public boolean matches(Object o) {
		return (value == null && o == null) || (value != null && o != null && value.equals(o));
	}

	/**
	 * Only the first call takes effect, even when it stores null.
	 */
	public void setOnce(Object value) {
		if (!modified) {
			this.value = value;
			modified = true;
		}
	}
}
