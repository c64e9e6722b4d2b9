/*
 * Accepts non-null strings of 1 to 16 digits or hyphens: "12-34" passes, while "" and "12 34"
 * fail.
 */
package app.validation;

public class AccountNumberValidator implements Validator {

    @Override
    public String getErrorMessage() {
        return "Value is not a valid account number.";
    }

    @Override
    public boolean isValid(String value) {
        if (value == null)
            return false;
        return value.matches("[0-9\\-]{1,16}");
    }
}
