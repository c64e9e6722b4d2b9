/*
 * Checks one string value and supplies the text for a failed check.
 */
package app.validation;

public interface Validator {

    public boolean isValid(String value);

    public String getErrorMessage();

}
