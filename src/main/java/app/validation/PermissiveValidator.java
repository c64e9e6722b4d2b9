/*
 * Accepts every string, null included, and returns null as its error message.
 */
package app.validation;

public class PermissiveValidator implements Validator {

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public boolean isValid(String value) {
        return true;
    }
}
