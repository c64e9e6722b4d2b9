/*
 * Single-method contract for objects whose contents can be cleared.
 */
package app.form;

public interface Clearable {
	
	public void clear();
	
}
