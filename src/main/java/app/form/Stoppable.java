/*
 * Single-method contract for objects that can be told to stop.
 */
package app.form;

public interface Stoppable {
	
	public void stop();

}
