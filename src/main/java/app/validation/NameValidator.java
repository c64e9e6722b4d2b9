/*
 * Accepts one or more letters of any script, digits, spaces and the listed punctuation: "Test User
 * 2" passes, while "a<b" and "" fail.
 */
package app.validation;

public class NameValidator implements Validator {

    @Override
    public String getErrorMessage() {
        return "Value is not a valid name.";
    }

    @Override
    public boolean isValid(String value) {
        if (value == null)
            return false;
        return value.matches("^[\\p{L}0-9 .,()!?:/+*=@'_-]+$");
    }
}
