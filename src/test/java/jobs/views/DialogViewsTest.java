/*
 * Opens each dialog-type action over the activity from Views.start and checks the fragment class
 * Views.dialog finds, the texts it shows and what its buttons do. Button clicks post work, so each
 * is followed by Views.idle before the outcome is read. A list view opened with affinity dialog
 * lands in the same host fragment class as an explicit wrapper dialog.
 */
package jobs.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.contacts.ContactDialogFragment;
import app.ui2.ActionHostFragment;
import app.ui2.InfoFragment;
import booking.FormDialog;
import se.lanteno.taltetro.TaltetroActivity;

/** The views that open as dialogs over the screen that runs them. */
@RunWith(RobolectricTestRunner.class)
public class DialogViewsTest {

    @After
    public void close() {
        Views.close();
    }

    @Test
    public void infoPopupShowsTheTextsOfItsContent() throws Exception {
        // The info popup takes its config file name in parameter rather than config.
        FragmentActivity screen = Views.open(Views.start(), "{\"action\": \"view-info-popup\", \"parameter\": \"config-info.json\"}");
        DialogFragment dialog = Views.dialog(screen);

        assertTrue(dialog instanceof InfoFragment);
        // Texts are read in order from the fragment's own view.
        assertEquals(Arrays.asList("Taltetro", "(c) Lanteno", "Made with care"), Views.texts(dialog.getView()));
    }

    @Test
    public void contactDialogListsTheContactAndAddsItToTheContacts() throws Exception {
        FragmentActivity screen = Views.open(Views.start(), "{\"action\": \"view-contact-dialog\", \"parameter\": \"config-contact.json\"}");
        DialogFragment dialog = Views.dialog(screen);
        // The contact fragment builds an AlertDialog, so its texts are read from the window's
        // decor view, which also holds the button label.
        AlertDialog alert = (AlertDialog) dialog.getDialog();

        assertTrue(dialog instanceof ContactDialogFragment);
        assertEquals(Arrays.asList("Ada Lovelace", "+4600000001", "Phone", "ada@example.org", "Email", "Add contact"),
                Views.texts(alert.getWindow().getDecorView()));
        // The positive button must start the contacts insert activity carrying the listed number
        // as its PHONE extra.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Views.idle();
        Intent insert = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("+4600000001", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void bookingFormShowsItsFieldsForTheSelectedItemAndClosesOnDone() throws Exception {
        // The third argument is the selected item, room A, that the form is opened for.
        FragmentActivity screen = Views.open(Views.start(), "{\"action\": \"view-booking-form\", \"parameter\": \"config-bookingform.json\"}",
                "{\"room\": \"A\"}");
        DialogFragment dialog = Views.dialog(screen);

        assertTrue(dialog instanceof FormDialog);
        AlertDialog alert = (AlertDialog) dialog.getDialog();

        // The form's RecyclerView holds a single field row for this config.
        assertEquals(1, Views.find(alert.getWindow().getDecorView(), RecyclerView.class).getAdapter().getItemCount());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Views.idle();
        // The positive button is the form's done button and must close the dialog.
        assertTrue(!alert.isShowing());
    }

    @Test
    public void wrapperDialogHostsAViewOpenedAsADialog() throws Exception {
        TaltetroActivity home = Views.start();
        // affinity dialog turns the list view into a dialog held by an ActionHostFragment, still
        // showing all three items.
        FragmentActivity screen = Views.open(home, "{\"action\": \"view-list\", \"config\": \"config-list.json\", \"affinity\": \"dialog\"}");
        DialogFragment dialog = Views.dialog(screen);

        assertTrue(dialog instanceof ActionHostFragment);
        assertEquals(3, Views.find(dialog.getView(), ListView.class).getCount());
        dialog.dismiss();
        // view-wrapper-dialog with only a title gives the same host fragment class.
        assertTrue(Views.dialog(Views.open(home, "{\"action\": \"view-wrapper-dialog\", \"title\": \"Wrapped\"}")) instanceof ActionHostFragment);
    }
}
