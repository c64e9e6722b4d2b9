/*
 * Checks actions that change what the screen shows or does: dialogs and locks, closing screens,
 * the date picker, vibration and audio, opening views, link rules, and switching or removing apps.
 * Each test starts its own activity with Run.start, except that some state has to be in place
 * first. The link test writes root.json before the start. The switch test points the configured
 * base URL at a local BackendServer and restores it in finally. Endings on other threads are
 * awaited with Run.await, on a started service or a listener flag. Dialogs are read from the
 * Robolectric dialog shadows and from the fragment manager.
 */
package jobs.actions;

import static se.lanteno.taltetro.StartApp.dispatch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Parcel;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import app.core.AppConfig;
import app.core.AssetBootstrap;
import app.storage.AppDirectories;
import backend.BackendServer;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ActionRegistry;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.StartApp;
import se.lanteno.taltetro.switcher.content.AppStoreContentProvider;
import se.lanteno.taltetro.sync.SyncService;

/** Actions that act on the screen: dialogs, going back, views, links, feedback and app switching. */
@RunWith(RobolectricTestRunner.class)
public class ScreenActionsTest {

    @Test
    public void showDialogShowsTheMessageAndRunsTheCompleteActionWhenClosed() throws Exception {
        Activity activity = Run.start();

        // The complete action waits for the dialog to close, so no toast exists yet after
        // dispatch.
        assertTrue(dispatch(activity, "{'action': 'show-dialog', 'parameter': 'Saved',"
                + " 'completeaction': {'action': 'toast', 'parameter': 'closed'}}"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved", shadowOf(dialog).getMessage().toString());
        assertNull(ShadowToast.getLatestToast());

        // OK closes the dialog, and once the looper runs the complete action shows its toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Run.idle();
        assertEquals("closed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openlockAsksForTheSecretAndDismissDialogClosesIt() throws Exception {
        FragmentActivity activity = Run.start();
        // A password lock: the secret is checked for the realm staff, and unlockaction runs on
        // success.
        StartApp.item(activity, "lock-secret.json", "{'inputtype': 'password', 'secret': '1234', 'realm': 'staff',"
                + " 'unlockaction': {'action': 'toast', 'parameter': 'open'}}");

        // With no saved secret, the lock is shown as a DialogFragment tagged dialog.
        assertTrue(dispatch(activity, "{'action': 'openlock', 'parameter': 'lock-secret.json'}"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogFragment);

        // dismiss-dialog removes the fragment tagged dialog; with none left, the second call
        // returns false.
        assertTrue(dispatch(activity, "{'action': 'dismiss-dialog'}"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertFalse(dispatch(activity, "{'action': 'dismiss-dialog'}"));

        // a secret saved for the realm opens without asking
        activity.getSharedPreferences("TaltetroLocks", Context.MODE_PRIVATE).edit().putString("staff", "1234").commit();
        // The same secret, stored in the TaltetroLocks preferences under the realm, opens the lock
        // without asking and runs the unlock toast.
        assertTrue(dispatch(activity, "{'action': 'openlock', 'parameter': 'lock-secret.json'}"));
        assertEquals("open", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndDismissViewCloseTheScreenHandingBackTheCompleteAction() throws Exception {
        Activity activity = Run.start();

        // back finishes the screen with RESULT_OK and puts the complete action, as a parcel, in
        // the result intent under backaction.
        assertTrue(dispatch(activity, "{'action': 'back', 'completeaction': {'action': 'toast', 'parameter': 'back'}}"));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Action handedBack = shadowOf(activity).getResultIntent().getParcelableExtra("backaction");
        assertEquals("toast", handedBack.getAction());
        assertTrue(activity.isFinishing());
        // handleUrl accepts dismiss-view by name.
        assertTrue(ActionRegistry.getInstance().handleUrl(activity, "dismiss-view"));
    }

    @Test
    public void returnToViewClosesScreensUntilTheView() throws Exception {
        Activity activity = Run.start();

        // at the task root there is nothing to return to
        assertTrue(dispatch(activity, "{'action': 'return-to-view', 'parameter': {'type': 'literal', 'value': {'viewid': 'news', 'message': 'Back'}}}"));
        // At the task root a toast shows the given message and the screen stays open.
        assertEquals("Back", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // this screen shows the view (root.json's home page): the complete action runs here
        assertTrue(dispatch(activity, "{'action': 'return-to-view', 'parameter': 'home', 'completeaction': {'action': 'toast', 'parameter': 'arrived'}}"));
        // The view id home belongs to this screen, so the complete action runs here and the screen
        // stays open.
        assertEquals("arrived", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Off the task root, the screen finishes and names the target view in the result under
        // toViewId.
        shadowOf(activity).setIsTaskRoot(false);
        assertTrue(dispatch(activity, "{'action': 'return-to-view', 'parameter': 'news'}"));
        assertTrue(activity.isFinishing());
        assertEquals("news", shadowOf(activity).getResultIntent().getStringExtra("toViewId"));
        // Without a view id, dispatch returns false.
        assertFalse(dispatch(activity, "{'action': 'return-to-view'}"));
    }

    @Test
    public void datePickerOpensOnTheStartDateAndRunsTheCompleteActionOnAPick() throws Exception {
        Activity activity = Run.start();

        // The startdate sets the date the picker opens on.
        assertTrue(dispatch(activity, "{'action': 'date-picker', 'config': {'type': 'literal', 'value': {'requestid': 'd1', 'startdate': '2024-05-01'}},"
                + " 'completeaction': {'action': 'toast', 'parameter': 'picked'}}"));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2024, shadowOf(picker).getYear());
        // The picker's months count from 0, so this value is one less than the month written in
        // startdate.
        assertEquals(4, shadowOf(picker).getMonthOfYear());
        assertEquals(1, shadowOf(picker).getDayOfMonth());

        // Calls the picker's date-set listener as a user pick would, and the complete action runs
        // then.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(), 2024, 5, 2);
        Run.idle();
        assertEquals("picked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hapticVibratesThePatternOfTheFeedback() throws Exception {
        Activity activity = Run.start();
        // The VIBRATE permission is granted before the haptic actions run.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));

        assertTrue(dispatch(activity, "{'action': 'haptic', 'parameter': 'error'}"));
        // The error feedback vibrates this pattern.
        assertArrayEquals(new long[]{0, 10, 100, 10, 100, 20}, vibrator.getPattern());
        assertTrue(dispatch(activity, "{'action': 'haptic', 'parameter': 'heavy'}"));
        // The heavy feedback vibrates a single 15 ms pulse instead of a pattern.
        assertEquals(15, vibrator.getMilliseconds());
    }

    @Test
    public void playaudioPlaysADataItemOnTheMusicStream() throws Exception {
        Activity activity = Run.start();
        StartApp.item(activity, "ding.mp3", "ID3");
        // Media info for any source gives the player a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        assertTrue(dispatch(activity, "{'action': 'playaudio', 'parameter': 'ding.mp3'}"));

        // Playing sets the activity's volume control to the music stream.
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        // A name with no stored item gives false.
        assertFalse(dispatch(activity, "{'action': 'playaudio', 'parameter': 'missing.mp3'}"));
    }

    @Test
    public void viewNamesOpenTheirViewInANewScreenOrAsADialog() throws Exception {
        FragmentActivity activity = Run.start();

        // view-list starts a new TaltetroActivity that carries the whole action as the fullAction
        // parcel extra.
        assertTrue(dispatch(activity, "{'action': 'view-list', 'title': 'About', 'config': 'config-about.json'}"));
        Intent page = Run.started();
        assertEquals(TaltetroActivity.class.getName(), page.getComponent().getClassName());
        // Set so that the Parcelable Action can be read back from the extras.
        page.setExtrasClassLoader(Action.class.getClassLoader());
        Action shown = page.getParcelableExtra("fullAction");
        assertEquals("view-list", shown.getAction());
        assertEquals("config-about.json", shown.getConfiguration());
        // an action in a parcel leaves the value written after it intact
        Parcel parcel = Parcel.obtain();
        // Writes a default Action and then a marker string, and reads the Action back from the
        // start. The marker has to come next, so the read takes exactly what the write produced.
        new Action().writeToParcel(parcel, 0);
        parcel.writeString("after");
        parcel.setDataPosition(0);
        new Action(parcel);
        assertEquals("after", parcel.readString());
        parcel.recycle();

        // an action over 50 KiB travels by handover
        String title = TextUtils.join("", java.util.Collections.nCopies(52 * 1024, "x"));
        // A 52 KiB title is over the 50 KiB limit, so the started intent carries a handoverAction
        // string extra.
        assertTrue(dispatch(activity, "{'action': 'view-list', 'title': '" + title + "'}"));
        assertNotNull(Run.started().getStringExtra("handoverAction"));

        assertTrue(dispatch(activity, "{'action': 'view-info-popup', 'parameter': 'Hello'}"));
        // view-info-popup shows a DialogFragment tagged dialog on this screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogFragment);
        // handleUrl accepts view-map by name.
        assertTrue(ActionRegistry.getInstance().handleUrl(activity, "view-map"));
    }

    @Test
    public void handleLinkRunsTheFirstMatchingLinkRule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Assets are bootstrapped first, so the root.json written next is in place before the app
        // starts.
        AssetBootstrap.bootstrap(app, false);
        // Rules are tried in order: the news URL matches the first rule, whose $url resolves to
        // the link, and any other URL on the site falls to the second. The doubled backslashes are
        // unescaped by Java and then by JSON, leaving a regex escaped dot.
        StartApp.item(app, "root.json", "{'action': 'view-list', 'config': 'config-home.json', 'registerpush': false, 'linkhandler': {'rules': ["
                + "{'pattern': 'https://example\\\\.com/news/.*', 'action': 'toast', 'parameter': '$url'},"
                + "{'pattern': 'https://example\\\\.com/.*', 'action': 'toast', 'parameter': 'other'}]}}");
        Activity activity = Run.start();

        assertTrue(dispatch(activity, "{'action': 'handle-link', 'parameter': 'https://example.com/news/1'}"));
        assertEquals("https://example.com/news/1", ShadowToast.getTextOfLatestToast());
        assertTrue(dispatch(activity, "{'action': 'handle-link', 'parameter': 'https://example.com/about'}"));
        assertEquals("other", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAppChecksTheBackendThenBacksUpTheDataAndSwitches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // start(0) returns the base URL of the local server, which then serves as the app's
        // baseurl.
        BackendServer server = new BackendServer();
        // The settings are read through reflection, so baseurl can point at the local server and
        // be restored in finally.
        Properties settings = (Properties) field(AppConfig.class, "assetProperties").get(null);
        String shipped = settings.getProperty("baseurl");
        try {
            settings.setProperty("baseurl", server.start(0));
            // Only other has app data on the server; missing gets no answer set.
            server.put("/rest/groups/taltetro/apps/other/data", "{}");
            Activity activity = Run.start();
            shadowOf(app).clearStartedServices();

            // The switch to an app without data still returns true, and the server still receives
            // a GET for it.
            assertTrue(dispatch(activity, "{'action': 'switch-app', 'parameter': 'missing'}"));
            assertTrue(dispatch(activity, "{'action': 'switch-app', 'parameter': 'other'}"));
            // The switch ends on the main thread by starting a sync.
            Run.await(() -> shadowOf(app).peekNextStartedService() != null);

            // The stored configuration now names other as the app.
            assertEquals("other", appOf(app));
            assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            // taltetro's root.json exists in its app directory after the switch.
            assertTrue(new File(AppDirectories.getAppDirectory(app, "taltetro"), "root.json").exists());
            List<String> asked = new ArrayList<>();
            for (BackendServer.Received request : server.requests()) {
                asked.add(request.method + " " + request.path);
            }
            // Both apps were checked with a GET on their data path; the list of requests serves as
            // the failure message.
            assertTrue(asked.toString(), asked.containsAll(Arrays.asList("GET /rest/groups/taltetro/apps/missing/data", "GET /rest/groups/taltetro/apps/other/data")));
        } finally {
            settings.setProperty("baseurl", shipped);
            server.stop();
        }
    }

    /**
     * Returns the app named in the stored configuration, or null when it cannot be loaded.
     */
    private static String appOf(Context context) {
        try {
            return AppConfig.load(context).getApp();
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /**
     * Looks up a declared field and lifts its access check, so private static settings can be
     * read.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void removeAppDeletesTheStoredFilesOfAnotherAppOnly() throws Exception {
        Activity activity = Run.start();
        // Two app directories: other, holding a root.json, and taltetro, the active app.
        File other = AppDirectories.getAppDirectory(activity, "other");
        File active = AppDirectories.getAppDirectory(activity, "taltetro");
        assertTrue(new File(other, "root.json").getParentFile().mkdirs() && new File(other, "root.json").createNewFile());
        assertTrue(active.mkdirs());

        // The removal of "other" ends on the main thread by telling the app list.
        AtomicBoolean told = new AtomicBoolean();
        AppStoreContentProvider apps = new AppStoreContentProvider(activity);
        // The listener sets told when the app list is notified; it is unregistered once the wait
        // ends.
        apps.register(key -> told.set(true));

        assertTrue(dispatch(activity, "{'action': 'remove-app', 'parameter': 'other'}"));
        // Removing the active app is still reported as handled, but its directory stays.
        assertTrue(dispatch(activity, "{'action': 'remove-app', 'parameter': 'taltetro'}"));
        Run.await(told::get);
        apps.unregister();

        assertTrue(told.get());
        // Only other's directory is deleted.
        assertFalse(other.exists());
        assertTrue(active.exists());
    }
}
