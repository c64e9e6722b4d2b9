/*
 * Returns the string Validator registered under a name; ValidatorRegistry chooses the
 * implementation.
 */
package app.validation;

public interface ValidatorProvider {

    public Validator getValidator(String name);

}
