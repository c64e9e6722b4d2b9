/*
 * Checks the handling that every action shares, both through StartApp.dispatch and through Actions
 * built by Run.action and run with execute. Names that no handler knows return false, while a null
 * request or an empty action name counts as handled without starting anything. A completeaction
 * runs only when its main action succeeds. A confirm shows a dialog before the action runs and
 * remembers a confirmed group. Statistics attached to an action end up as rows in the
 * StatisticsDatabase.
 */
package jobs.actions;

import static se.lanteno.taltetro.StartApp.dispatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.Environment;
import app.core.ViewIds;
import se.lanteno.taltetro.ActionRegistry;
import se.lanteno.taltetro.statistics.StatisticsDatabase;

/** The rules every action goes through: unknown names, completion, confirmation and statistics. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

    private Activity activity;

    @Before
    public void start() throws Exception {
        activity = Run.start();
    }

    @Test
    public void unknownNamesAreNotHandledAndEmptyActionsDoNothing() throws Exception {
        // An unknown name is refused before any confirmation: no dialog appears even though
        // confirm is set.
        assertFalse(dispatch(activity, "{'action': 'no-such-action', 'confirm': 'Sure?'}"));
        assertFalse(Run.action(activity, "{'action': 'no-such-action', 'confirm': 'Sure?'}").execute(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A null request counts as handled, as does an empty action name, and neither one starts
        // an activity.
        assertTrue(ActionRegistry.getInstance().handleRequest(activity, null));
        assertTrue(dispatch(activity, "{'action': ''}"));
        assertNull(Run.started());
    }

    @Test
    public void theCompleteActionRunsOnlyAfterSuccess() throws Exception {
        String complete = "'completeaction': {'action': 'set-environment-variable', 'parameter': {'type': 'literal', 'value': {'key': 'done', 'value': 'yes'}}}";

        // The toast fails on its empty parameter, so its complete action never sets done.
        assertFalse(dispatch(activity, "{'action': 'toast', 'parameter': '', " + complete + "}"));
        assertNull(Environment.getInstance().getValue("env_usr_done"));

        // a backend request completes when its response comes, not when it is sent
        assertTrue(dispatch(activity, "{'action': 'backend-request', 'parameter': 'backend://default?path=news&requestid=n1', " + complete + "}"));
        assertNull(Environment.getInstance().getValue("env_usr_done"));

        // The toast succeeds and the complete action has already set done when dispatch returns.
        assertTrue(dispatch(activity, "{'action': 'toast', 'parameter': 'Hi', " + complete + "}"));
        assertEquals("yes", Environment.getInstance().getValue("env_usr_done"));
    }

    @Test
    public void aConfirmedActionRunsOnlyAfterOkAndAConfirmedGroupIsNotAskedAgain() throws Exception {
        // execute returns true at once, but the dialog appears only after the main looper runs.
        assertTrue(Run.action(activity, "{'action': 'toast', 'parameter': 'Deleted', 'confirm': 'Delete it?'}").execute(activity));
        Run.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete it?", shadowOf(dialog).getMessage().toString());
        assertNull(ShadowToast.getLatestToast());
        // Clicking OK runs the toast; no toast had been shown before the click.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Run.idle();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

        // The confirm object adds a groupid. Ticking the dialog's checkbox before OK marks the
        // whole group as confirmed.
        String grouped = "{'action': 'toast', 'parameter': 'Again', 'confirm': {'message': 'Sure?', 'groupid': 'deletes'}}";
        Run.action(activity, grouped).execute(activity);
        Run.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(ViewIds.CONFIRM_CHECKBOX)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Run.idle();
        // Resetting both shadows lets the next assertions see only what the repeated action does.
        ShadowAlertDialog.reset();
        ShadowToast.reset();

        // The same group again: no dialog appears and the toast runs directly.
        Run.action(activity, grouped).execute(activity);
        Run.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStatisticsListenerRecordsTheActionsStatistics() throws Exception {
        assertTrue(dispatch(activity, "{'action': 'log', 'statistics': {'action': 'open-news', 'parameter': 'n1', 'title': 'News'}}"));

        List<String> recorded = new ArrayList<>();
        // The statistics row is not there yet when dispatch returns, so the database is polled
        // until the row appears or Run.await stops.
        Run.await(() -> {
            recorded.clear();
            // Each poll opens and closes its own database and cursor.
            try (StatisticsDatabase database = new StatisticsDatabase(activity); Cursor rows = database.queryActions()) {
                while (rows.moveToNext()) {
                    recorded.add(rows.getString(rows.getColumnIndex("action")) + " " + rows.getString(rows.getColumnIndex("parameter"))
                            + " " + rows.getString(rows.getColumnIndex("title")));
                }
            }
            return recorded.contains("open-news n1 News");
        });
        // The recorded rows serve as the failure message, so a miss shows what was actually
        // written.
        assertTrue(recorded.toString(), recorded.contains("open-news n1 News"));
    }
}
