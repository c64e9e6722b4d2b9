/*
 * Single-method contract for objects that can be refreshed on demand.
 */
package app.form;

public interface Refreshable {
	
	public void refresh();

}
