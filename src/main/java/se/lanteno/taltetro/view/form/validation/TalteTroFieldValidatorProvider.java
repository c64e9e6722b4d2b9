/*
 * Maps validator type names to Validator instances. The constructor fills the map with five
 * built-in entries, and registerValidator can add more. getValidator looks up a type name; for any
 * name that is not registered, it logs a warning and returns a new PermissiveValidator, so unknown
 * types accept all input instead of failing.
 */
package se.lanteno.taltetro.view.form.validation;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import app.validation.AmountValidator;
import app.validation.PermissiveValidator;
import app.validation.AccountNumberValidator;
import app.validation.BankAccountValidator;
import app.validation.Validator;
import app.validation.ValidatorProvider;
import app.validation.PhoneValidator;
import app.validation.NameValidator;

public class TalteTroFieldValidatorProvider implements ValidatorProvider {
    /**
     * The map from type string to Validator is untyped; registering the same type again replaces
     * the earlier instance, because put overwrites the old entry.
     */
    private final Map validators = new HashMap();

    final static private String logTag = "TalteTroFieldValidatorProvider";

    public TalteTroFieldValidatorProvider(){
        registerValidator("IsPersonalName", new NameValidator());
        registerValidator("IsBankAccount", new BankAccountValidator());
        registerValidator("IsAmount", new AmountValidator());
        registerValidator("IsMSISDN", new PhoneValidator());
        registerValidator("IsAccount", new AccountNumberValidator());
        // ADD MORE VALIDATORS HERE
    }

    @Override
    public Validator getValidator(String validatorType) {
        // The cast is needed because the map is untyped; any stored value that is not a Validator
        // would fail here.
        Validator validator = (Validator) validators.get(validatorType);
        if(validator == null){
            Log.w(logTag, "Unsupported validator: " + validatorType);
            /* Tell validator to accept all input */
            validator = new PermissiveValidator();
        }

        return validator;
    }

    public void registerValidator(String type, Validator validator){
        this.validators.put(type, validator);
    }
}
