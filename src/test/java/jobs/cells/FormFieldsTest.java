/*
 * Robolectric tests of form fields: each test opens a view-form-input page with view id "f1" over
 * b3-person.json, with the fields given as the config's "scrollfield" or "bottomfield" array.
 * Fields are found by their key, which is used as the view tag. The helper data() reads the page
 * fragment as a JsonSource and returns the current field values keyed by field key. The tests
 * check how each field type shows its value and what it contributes to that JSON. They also check
 * what is kept in FormPreferences when the fragment is removed, and what the "reset-values" action
 * leaves behind.
 */
package jobs.cells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.ResourceIds2;
import app.form.FormPreferences;
import app.form.JsonSource;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ActionRegistry;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.views.SignatureView;

/** Each field type of FieldRegistry in a view-form-input page built from its "scrollfield" config. */
@RunWith(RobolectricTestRunner.class)
public class FormFieldsTest {

    /**
     * Set by form(), and read by field() and data().
     */
    private View page;

    /** Opens a form of the given fields over the content item {"name": "Ann", "when": "2024-05-01 09:30"}. */
    private View form(String fields) throws Exception {
        return form("scrollfield", fields);
    }

    /** The fields in the given section: "scrollfield" (a scrolling list) or "bottomfield" (below it). */
    private View form(String section, String fields) throws Exception {
        // The content item gives $name and $when for value bindings, and an "items" list of two
        // titles (x, y) for the dropdown test.
        page = Screens.show("{}", "view-form-input", "{\"viewid\": \"f1\", \"content\": \"b3-person.json\", \"" + section + "\": " + fields + "}",
                "b3-person.json", "{\"name\": \"Ann\", \"when\": \"2024-05-01 09:30\", \"items\": [{\"title\": \"x\"}, {\"title\": \"y\"}]}");
        Screens.idle();
        return page;
    }

    private View field(String key) {
        return page.findViewWithTag(key);
    }

    private JSONObject data() {
        // The form fragment itself implements JsonSource. toJson reflects edits at once, as
        // textInputs shows by reading right after setText, with no idle in between.
        return ((JsonSource) ((TaltetroActivity) page.getContext()).getFragment()).toJson();
    }

    private boolean valid() {
        return ((JsonSource) ((TaltetroActivity) page.getContext()).getFragment()).isEmpty();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void textShowsItsBoundValue() throws Exception {
        // Field "u" binds only $name and so shows "Ann", while "t" shows a binding mixed with
        // text.
        form("[{\"type\": \"text\", \"key\": \"t\", \"value\": \"Hello $name\"}, {\"type\": \"text\", \"key\": \"u\", \"value\": \"$name\"}]");
        assertEquals("Ann", text(Screens.find(field("u"), TextView.class)));
    }

    @Test
    public void spaceTakesItsHeight() throws Exception {
        form("[{\"type\": \"space\", \"key\": \"gap\", \"height\": 40}]");
        // Only a positive layout height is asserted, not the exact pixel value that 40 gives.
        assertTrue(field("gap").getLayoutParams().height > 0);
    }

    @Test
    public void buttonRunsItsActionOnTheFormValues() throws Exception {
        // The button's "$name" is resolved from the form's own "name" field, which starts as
        // "Ann".
        form("[{\"type\": \"inputtext\", \"key\": \"name\", \"value\": \"$name\"}, "
                + "{\"type\": \"button\", \"key\": \"go\", \"label\": \"Send\", \"action\": \"toast\", \"parameter\": \"$name\"}]");
        assertEquals("Send", text(field("go")));
        field("go").performClick();
        Screens.idle();
        assertEquals("Ann", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageShowsTheDataItem() throws Exception {
        // DynamicCellsTest.png() supplies the image bytes, which are stored as a data item that
        // the field names by file name.
        Screens.storeBytes("b3-pic.png", DynamicCellsTest.png());
        form("[{\"type\": \"image\", \"key\": \"pic\", \"image\": \"b3-pic.png\"}]");
        assertNotNull(Screens.find(field("pic"), ImageView.class).getDrawable());
    }

    @Test
    public void textInputsTakeTheirInputTypeAndValue() throws Exception {
        // Parallel arrays: classes[i] is the input class expected for types[i], so number-like
        // types all map to TYPE_CLASS_NUMBER.
        String[] types = {"inputpin", "inputphone", "inputtext", "inputnumber", "inputamount", "inputdecimalnumber"};
        int[] classes = {InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER,
                InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_NUMBER};
        StringBuilder fields = new StringBuilder("[");
        for (String type : types) {
            fields.append("{\"type\": \"").append(type).append("\", \"key\": \"").append(type).append("\", \"value\": \"12\"},");
        }
        // The loop leaves a trailing comma, and this last entry closes the array. It adds a "name"
        // text field with "secret" set.
        form("bottomfield", fields.append("{\"type\": \"inputtext\", \"key\": \"name\", \"value\": \"$name\", \"secret\": true}]").toString());
        for (int i = 0; i < types.length; i++) {
            EditText input = Screens.find(field(types[i]), EditText.class);
            // Masking with TYPE_MASK_CLASS drops variation flags such as password, so only the
            // class is compared. The type name is the failure message.
            assertEquals(types[i], classes[i], input.getInputType() & InputType.TYPE_MASK_CLASS);
            assertEquals("12", text(input));
        }
        EditText name = Screens.find(field("name"), EditText.class);
        // A secret field carries the password variation bit.
        assertTrue((name.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
        name.setText("Bo");
        assertEquals("Bo", data().getString("name"));
    }

    @Test
    public void inputaudioStartsWithoutClips() throws Exception {
        // An audio field with no recording adds no key to the form data.
        form("[{\"type\": \"inputaudio\", \"key\": \"voice\", \"label\": \"Voice\", \"maxlength\": 10}]");
        assertNotNull(Screens.find(field("voice"), TextView.class));
        assertFalse(data().has("voice"));
    }

    @Test
    public void inputdropdownListsTheItemsOfItsContent() throws Exception {
        // config-pick.json points the dropdown at the "items" list of the person item, which holds
        // 2 entries.
        Screens.store("config-pick.json", "{\"content\": \"b3-person.json\", \"itemcontentkey\": \"items\"}");
        form("[{\"type\": \"inputdropdown\", \"key\": \"pick\", \"label\": \"Pick\", \"config\": \"config-pick.json\"}, "
                + "{\"type\": \"inputdropdown\", \"key\": \"none\", \"label\": \"None\", \"config\": \"missing.json\"}]");
        Spinner spinner = Screens.find(field("pick"), Spinner.class);
        assertEquals(2, spinner.getAdapter().getCount());
        spinner.setSelection(1);
        Screens.idle();
        // Selecting index 1 stores the whole item object ({"title": "y"}) under the key, not just
        // its title.
        assertEquals("y", data().getJSONObject("pick").getString("title"));
        assertNotNull(Screens.find(field("none"), Spinner.class));
        assertFalse(data().has("none"));
    }

    @Test
    public void itemShowsLabelAndValue() throws Exception {
        form("[{\"type\": \"item\", \"key\": \"who\", \"label\": \"Name\", \"value\": \"$name\"}]");
        // An item field shows its label and value in the views with ids ResourceIds2.label and
        // ResourceIds2.value.
        assertEquals("Name", text(field("who").findViewById(ResourceIds2.label)));
        assertEquals("Ann", text(field("who").findViewById(ResourceIds2.value)));
    }

    @Test
    public void inputradiobuttonStoresTheChosenValue() throws Exception {
        // The entry marked "selected" starts checked, so the second radio button (L) is chosen and
        // "l" is stored.
        form("[{\"type\": \"inputradiobutton\", \"key\": \"size\", \"label\": \"Size\", \"values\": [{\"label\": \"S\", \"value\": \"s\"}, "
                + "{\"label\": \"L\", \"value\": \"l\", \"selected\": true}]}]");
        RadioButton large = (RadioButton) ((android.view.ViewGroup) Screens.find(field("size"), android.widget.RadioGroup.class)).getChildAt(1);
        assertTrue(large.isChecked());
        assertEquals("l", data().getString("size"));
    }

    @Test
    public void inputcheckboxStoresItsState() throws Exception {
        // A "value" of "true" starts the box checked, and the stored value is a JSON boolean.
        form("[{\"type\": \"inputcheckbox\", \"key\": \"ok\", \"text\": \"I agree\", \"value\": \"true\"}]");
        CheckBox box = Screens.find(field("ok"), CheckBox.class);
        assertTrue(box.isChecked());
        box.setChecked(false);
        assertFalse(data().getBoolean("ok"));
    }

    @Test
    public void inputsliderShowsAndStoresItsNumber() throws Exception {
        // Progress counts steps from minvalue. For "level", (4 - 0) / 0.5 = 8, stored with 1
        // decimal as "4.0". For "share", 0.29 / 0.01 gives 29 and "0.29". In double arithmetic
        // 0.29 / 0.01 falls just below 29, so the expected 29 needs the step count to be rounded
        // rather than truncated.
        form("[{\"type\": \"inputslider\", \"key\": \"level\", \"minvalue\": 0, \"maxvalue\": 10, \"stepvalue\": 0.5, \"decimals\": 1, \"value\": \"4\"}, "
                + "{\"type\": \"inputslider\", \"key\": \"share\", \"minvalue\": 0, \"maxvalue\": 1, \"stepvalue\": 0.01, \"decimals\": 2, \"value\": \"0.29\"}]");
        SeekBar bar = Screens.find(field("level"), SeekBar.class);
        assertEquals(8, bar.getProgress());
        assertEquals("4.0", data().getString("level"));
        assertEquals(29, Screens.find(field("share"), SeekBar.class).getProgress());
        assertEquals("0.29", data().getString("share"));
    }

    @Test
    public void inputtimeShowsTheDateTakesADateAndTimeAndHandsThemOn() throws Exception {
        // The stored value is read and written in the "dateformat" pattern, and the button toasts
        // $when so the test can see the value the field hands on.
        form("bottomfield", "[{\"type\": \"inputtime\", \"key\": \"when\", \"dateformat\": \"yyyy-MM-dd HH:mm\", \"value\": \"$when\"}, "
                + "{\"type\": \"button\", \"key\": \"go\", \"label\": \"Send\", \"action\": \"toast\", \"parameter\": \"$when\"}]");
        assertEquals("2024-05-01 09:30", data().getString("when"));
        FragmentManager fragments = ((TaltetroActivity) page.getContext()).getSupportFragmentManager();
        // Tapping the date/time container opens a "datePicker" dialog fragment, and confirming the
        // date then opens a "timePicker".
        field("when").findViewById(ResourceIds2.date_time_container).performClick();
        Screens.idle();
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) fragments.findFragmentByTag("datePicker")).getDialog();
        // DatePickerDialog months start at 0, so 5 is June, which gives "2024-06-03" in the
        // result.
        date.updateDate(2024, 5, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) fragments.findFragmentByTag("timePicker")).getDialog();
        time.updateTime(14, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        field("go").performClick();
        Screens.idle();
        assertEquals("2024-06-03 14:05", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputtextareaStoresWhatIsTyped() throws Exception {
        form("[{\"type\": \"inputtextarea\", \"key\": \"note\", \"value\": \"$name\"}]");
        EditText area = Screens.find(field("note"), EditText.class);
        assertEquals("Ann", text(area));
        area.setText("a longer note");
        assertEquals("a longer note", data().getString("note"));
    }

    @Test
    public void inputimageStartsWithoutImages() throws Exception {
        // With "multiple" set and no image chosen, the field exists but adds no key.
        form("[{\"type\": \"inputimage\", \"key\": \"photos\", \"label\": \"Photos\", \"multiple\": true}]");
        assertNotNull(field("photos"));
        assertFalse(data().has("photos"));
    }

    @Test
    public void inputsignatureHoldsASignaturePad() throws Exception {
        form("[{\"type\": \"inputsignature\", \"key\": \"sign\", \"label\": \"Sign here\"}]");
        assertNotNull(Screens.find(field("sign"), SignatureView.class));
    }

    @Test
    public void inputvideoStartsWithoutClipsAndDropsOneThatCannotBeRead() throws Exception {
        form("[{\"type\": \"inputvideo\", \"key\": \"clips\", \"label\": \"Clips\"}, "
                + "{\"type\": \"inputvideo\", \"key\": \"lost\", \"value\": \"file:///missing/clip.mp4\"}]");
        assertNotNull(field("clips"));
        assertFalse(data().has("clips"));
        assertNotNull(field("lost"));
        assertFalse(data().has("lost"));
    }

    @Test
    public void inputbarcodeStartsEmptyAndShowsAKeptValue() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A value kept in FormPreferences under the form id "f1" fills "code", even though the
        // content item has no such key. The "other" field has nothing kept and shows an empty
        // string.
        FormPreferences.put(RuntimeEnvironment.getApplication(), "f1", "{\"code\": \"7350053850019\"}");
        form("[{\"type\": \"inputbarcode\", \"key\": \"code\", \"label\": \"Code\"}, {\"type\": \"inputbarcode\", \"key\": \"other\"}]");
        assertEquals("7350053850019", text(field("code").findViewById(ResourceIds2.value)));
        assertEquals("", text(field("other").findViewById(ResourceIds2.value)));
        assertEquals("7350053850019", data().getString("code"));
    }

    @Test
    public void valuesAreKeptWhenThePageStopsButPinsOnlyOnRequest() throws Exception {
        // There are four persistence cases: a plain text field, a pin with no "persist" flag, a
        // pin with "persist": true, and text with "persist": false.
        form("bottomfield", "[{\"type\": \"inputtext\", \"key\": \"name\"}, {\"type\": \"inputpin\", \"key\": \"pin\", \"value\": \"1234\"}, "
                + "{\"type\": \"inputpin\", \"key\": \"code\", \"value\": \"5678\", \"persist\": true}, {\"type\": \"inputtext\", \"key\": \"note\", \"persist\": false, \"value\": \"x\"}]");
        Screens.find(field("name"), EditText.class).setText("Bo");
        TaltetroActivity activity = (TaltetroActivity) page.getContext();
        // Removing the form fragment with commitNow stops the page at once, and the kept values
        // are read back from FormPreferences under "f1".
        activity.getSupportFragmentManager().beginTransaction().remove(activity.getFragment()).commitNow();

        JSONObject kept = new JSONObject(FormPreferences.get(activity, "f1"));
        assertEquals("Bo", kept.getString("name"));
        assertEquals("5678", kept.getString("code"));
        // A pin is kept only with "persist": true, and "persist": false keeps a text field out as
        // well.
        assertFalse(kept.has("pin"));
        assertFalse(kept.has("note"));
    }

    @Test
    public void resetValuesEmptiesTheForm() throws Exception {
        form("bottomfield", "[{\"type\": \"inputtext\", \"key\": \"name\", \"value\": \"$name\"}]");
        TaltetroActivity activity = (TaltetroActivity) page.getContext();
        // The "reset-values" parameter is the form's view id, "f1".
        ActionRegistry.getInstance().handleRequest(activity, new Action.ActionBuilder().setAction("reset-values").setParameter("f1").build(activity));
        Screens.idle();
        assertEquals("", text(Screens.find(field("name"), EditText.class)));
        // optString yields "" both when "name" is missing and when it is empty, so either outcome
        // passes.
        assertEquals("", data().optString("name"));
    }
}
