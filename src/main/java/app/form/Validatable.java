/*
 * Single-method contract for objects that report whether they are valid.
 */
package app.form;

public interface Validatable {

	public boolean isValid();

}
