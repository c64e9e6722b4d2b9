/*
 * Accepts only 7 to 18 digits: "1234567" passes, while "+1234567" and "123-4567" fail.
 */
package app.validation;

public class PhoneValidator implements Validator {

    @Override
    public String getErrorMessage() {
        return "Value is not a valid phone number.";
    }

    @Override
    public boolean isValid(String value) {
        if (value == null)
            return false;
        return value.matches("[0-9]{7,18}");
    }
}
