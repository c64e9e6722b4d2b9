/*
 * Tests input validation on a form page built from JSON: each test sets the page's bottom field
 * list through form, then send taps the button keyed go and returns the latest toast. That return
 * is null when validation stopped the toast action and "sent" when the action ran. Field
 * validators are checked through the error text on each EditText. Form validators named in the
 * button's validation object read their settings from a stored config item and report failure in a
 * dialog, which alert reads.
 */
package jobs.cells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Field validators (the "validation" of an input, from the provider ValidatorRegistry gives) and
 * form validators (the "validation" of a button, made by ValidatorFactory), on a view-form-input page.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {

    /**
     * Root view of the current form page; form sets it and input and send search it, so each test
     * calls form (directly or through buttonWith) before either.
     */
    private View page;

    /**
     * fields must be JSON array text; it becomes the value of bottomfield in the page content
     * passed to Screens.show.
     */
    private void form(String fields) throws Exception {
        page = Screens.show("{}", "view-form-input", "{\"bottomfield\": " + fields + "}");
    }

    /**
     * Finds the view tagged with the key, then the EditText inside it, so the tagged view may be a
     * wrapper around the input.
     */
    private EditText input(String key) {
        return Screens.find(page.findViewWithTag(key), EditText.class);
    }

    /** Taps the button "go", whose action shows a toast when the form passes. */
    private String send() throws Exception {
        // Without this reset a toast left by an earlier send would be returned even when
        // validation blocked this tap.
        ShadowToast.reset();
        page.findViewWithTag("go").performClick();
        // Lets the work queued by the click run before the toast is read.
        Screens.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Builds one inputtext field as a JSON object with a trailing comma, so calls concatenate
     * straight into a [ ... ] list whose last element is a button without a comma.
     */
    private static String input(String key, String validation, String value) {
        return "{\"type\": \"inputtext\", \"key\": \"" + key + "\", \"validation\": \"" + validation + "\", \"value\": \"" + value + "\"},";
    }

    /**
     * The button has validatefields true, so one tap checks every field on its initial value and
     * sets each error; the empty required field gets the required message.
     */
    @Test
    public void fieldValidatorsShowTheirMessageAndStopTheButton() throws Exception {
        form("[" + input("name", "IsPersonalName", "Ann <b>") + input("bank", "IsBankAccount", "5000-1234") + input("amount", "IsAmount", "12.345")
                + input("phone", "IsMSISDN", "+46 70") + input("account", "IsAccount", "12345678901234567") + input("other", "IsSomethingElse", "#!")
                + "{\"type\": \"inputtext\", \"key\": \"must\", \"required\": true},"
                + "{\"type\": \"button\", \"key\": \"go\", \"validatefields\": true, \"action\": \"toast\", \"parameter\": \"sent\"}]");

        // Null means the toast action did not run because at least one field failed.
        assertNull(send());
        assertEquals("Value is not a valid name.", input("name").getError());
        // IsBankAccount accepts 5000-1234, so no error is set.
        assertNull(input("bank").getError());
        assertEquals("Value is not a valid amount.", input("amount").getError());
        assertEquals("Value is not a valid phone number.", input("phone").getError());
        assertEquals("Value is not a valid account number.", input("account").getError());
        // A validation name with no validator behind it sets no error and does not block the
        // button.
        assertNull(input("other").getError());
        assertEquals("This field is required", input("must").getError());

        // Corrected values: a name with a hyphen and apostrophe, a comma decimal, a local number
        // without a plus sign and an account with a dash; bank and other keep values that already
        // passed.
        input("name").setText("Ann-Marie O'Neil");
        input("amount").setText("12,50");
        input("phone").setText("0701234567");
        input("account").setText("1234-5678");
        input("must").setText("x");
        // With every field valid the action runs, and the next line shows the earlier error on
        // name is cleared.
        assertEquals("sent", send());
        assertNull(input("name").getError());
    }

    /**
     * Stores config as the item b3-check.json and builds the given fields plus a go button whose
     * validation names validator with that item as config; fields must be empty or end in a comma.
     */
    private void buttonWith(String validator, String config, String fields) throws Exception {
        Screens.store("b3-check.json", config);
        form("[" + fields + "{\"type\": \"button\", \"key\": \"go\", \"action\": \"toast\", \"parameter\": \"sent\", "
                + "\"validation\": {\"validator\": \"" + validator + "\", \"config\": \"b3-check.json\"}}]");
    }

    /**
     * Form validators report failure in a dialog rather than on a field, so this reads the message
     * view of the most recent dialog.
     */
    private String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * confirmfields compares the values of field and confirmfield: 1234 against 1243 shows the
     * configured errormessage, and once again holds 1234 the toast runs.
     */
    @Test
    public void confirmfieldsNeedsBothFieldsEqual() throws Exception {
        buttonWith("confirmfields", "{\"field\": \"pin\", \"confirmfield\": \"again\", \"errormessage\": \"The PINs differ\"}",
                "{\"type\": \"inputtext\", \"key\": \"pin\", \"value\": \"1234\"}, {\"type\": \"inputtext\", \"key\": \"again\", \"value\": \"1243\"},");
        assertNull(send());
        assertEquals("The PINs differ", alert());
        input("again").setText("1234");
        assertEquals("sent", send());
    }

    /**
     * checkamount fails when amountsubtract exceeds amountcurrent: 100.50 from 100 fails, while
     * 100 from 100 passes, so a remainder of exactly zero is allowed.
     */
    @Test
    public void checkamountNeedsEnoughLeft() throws Exception {
        buttonWith("checkamount", "{\"amountcurrent\": \"balance\", \"amountsubtract\": \"pay\", \"errormessage\": \"Not enough money\"}",
                "{\"type\": \"inputtext\", \"key\": \"balance\", \"value\": \"100\"}, {\"type\": \"inputamount\", \"key\": \"pay\", \"value\": \"100.50\"},");
        assertNull(send());
        assertEquals("Not enough money", alert());
        input("pay").setText("100");
        assertEquals("sent", send());
    }

    /**
     * transfer reads its confirmfields settings from a nested object; the empty to2 differs from
     * to until it is set to the same 5000-1.
     */
    @Test
    public void transferConfirmsItsFields() throws Exception {
        buttonWith("transfer", "{\"confirmfields\": {\"field\": \"to\", \"confirmfield\": \"to2\", \"errormessage\": \"Check the account\"}}",
                "{\"type\": \"inputtext\", \"key\": \"to\", \"value\": \"5000-1\"}, {\"type\": \"inputtext\", \"key\": \"to2\"},");
        assertNull(send());
        assertEquals("Check the account", alert());
        input("to2").setText("5000-1");
        assertEquals("sent", send());
    }

    /**
     * A form validator name with no implementation lets the button act, even with an empty config
     * and no fields.
     */
    @Test
    public void anUnknownFormValidatorLetsTheFormPass() throws Exception {
        buttonWith("sameday", "{}", "");
        assertEquals("sent", send());
    }
}
