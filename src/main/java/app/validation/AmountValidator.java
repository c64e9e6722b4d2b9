package app.validation;

public class AmountValidator implements Validator {

    @Override
    public String getErrorMessage() {
        return "Value is not a valid amount.";
    }

    @Override
    public boolean isValid(String value) {
        if (value == null)
            return false;
        // Digits with at most two decimals after a point or comma. "100", "99.5" and "12,50" pass.
        return value.matches("[0-9]+([.,][0-9]{1,2})?");
    }
}
