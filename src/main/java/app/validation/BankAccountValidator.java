/*
 * Accepts non-null strings of 1 to 32 digits or hyphens; anything else, the empty string included,
 * fails.
 */
package app.validation;

public class BankAccountValidator implements Validator {

    @Override
    public String getErrorMessage() {
        return "Value is not a valid bank account.";
    }

    @Override
    public boolean isValid(String value) {
        if (value == null)
            return false;
        return value.matches("[0-9\\-]{1,32}");
    }
}
