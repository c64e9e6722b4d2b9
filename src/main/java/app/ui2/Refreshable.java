/*
 * Single-method contract for objects that can be asked to refresh.
 */
package app.ui2;

public interface Refreshable {
	void refresh();
}
