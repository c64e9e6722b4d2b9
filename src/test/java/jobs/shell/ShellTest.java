/*
 * Runs the main activity under Robolectric after root.json keys or data items are written through
 * the Host helper, then checks what a user would see: a toast, an alert dialog, a started intent,
 * an opened drawer or an overlay. Host.newProcess runs before every test, so settings and items
 * from one case do not carry into the next. Several tests call Host.start twice and expect the
 * second start to show nothing, which is how once-only notices, upgrade offers and tooltips are
 * proved. Clicks post their work to the main looper, so each click is followed by an idle before
 * its result is read.
 */
package jobs.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import se.lanteno.taltetro.ForceUpgradeActivity;
import se.lanteno.taltetro.R;
import se.lanteno.taltetro.TaltetroActivity;

/** The main activity's shell services, each set up by root.json or a data item as a sync would deliver it. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Robolectric's application, used here to read the activities it was asked to start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each case starts with nothing shown yet and the once-only checks
     * begin from a first showing.
     */
    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    /**
     * Reads the body text through the platform's android.R.id.message view, which exists only once
     * the dialog has been shown.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void openActionRunsAtTheStart() throws Exception {
        // The openaction key holds a whole action object, and a start with no intent must run it,
        // which shows up as the latest toast.
        Host.root("openaction", new JSONObject("{\"action\": \"toast\", \"parameter\": \"Good morning\"}"));

        Host.start(null);

        assertEquals("Good morning", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeShowsOnceAndItsOkRunsItsAction() throws Exception {
        // The notification item holds both the text to show and the action that its OK button
        // runs.
        Host.item("taltetro-notification.json", "{\"message\": \"Road closed\", \"action\": \"toast\", \"parameter\": \"Detour\"}");

        Host.start(null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Road closed", message(notice));
        // The click posts the action to the main looper, so the toast exists only after the idle
        // below.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Detour", ShadowToast.getTextOfLatestToast());

        // Without this reset the latest dialog would still be the first notice, so a null here
        // proves the second start showed no dialog at all.
        ShadowAlertDialog.reset();
        Host.start(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void upgradeDialogOffersTheNewVersionOnceInItsPeriod() throws Exception {
        // Version 5.0 with a market link but no forceupgrade flag, so a dismissable offer dialog
        // is expected rather than a blocking screen.
        Host.item("version-android.json", "{\"version\": \"5.0\", \"title\": \"New version\", \"message\": \"Please upgrade\","
                + " \"upgradelabel\": \"Upgrade\", \"ignorelabel\": \"Later\", \"upgradeurl\": \"market://details?id=se.lanteno.taltetro\"}");

        Host.start(null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please upgrade", message(offer));
        // The positive button must start an activity whose data is exactly the item's upgradeurl,
        // read after idling the looper.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=se.lanteno.taltetro", market.getDataString());

        // The offer is shown once in its period, so after the same reset a second start must add
        // no dialog.
        ShadowAlertDialog.reset();
        Host.start(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forcedUpgradeBlocksTheAppAndItsButtonRunsTheUpgrade() throws Exception {
        // Called before the item is written, so it is in place when the upgrade button starts its
        // ACTION_VIEW intent.
        Host.installBrowser();
        // Version 999 is above the running app's, and forceupgrade asks for the blocking
        // ForceUpgradeActivity instead of the main screen.
        Host.item("version-android.json", "{\"version\": \"999\", \"forceupgrade\": true, \"upgradeurl\": \"https://example.org/taltetro.apk\"}");

        Activity screen = Host.start(null);

        // Host.start returns the activity the start led to, so its class tells whether the forced
        // upgrade blocked the app.
        assertEquals(ForceUpgradeActivity.class, screen.getClass());
        screen.findViewById(R.id.upgradeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent upgrade = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        assertEquals("https://example.org/taltetro.apk", upgrade.getDataString());
    }

    @Test
    public void anOlderOrEqualVersionOffersNoUpgrade() throws Exception {
        // 4.30 counts as no newer than the app, so even with forceupgrade set neither the blocking
        // screen nor a dialog may appear.
        Host.item("version-android.json", "{\"version\": \"4.30\", \"forceupgrade\": true, \"upgradeurl\": \"https://example.org/taltetro.apk\"}");

        assertEquals(TaltetroActivity.class, Host.start(null).getClass());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void leftDrawerShowsItsViewFromTheToolbar() throws Exception {
        // The drawer's content is a view-text action, and its text is what the test looks for once
        // the drawer is open.
        Host.root("leftdraweraction", new JSONObject("{\"action\": \"view-text\", \"config\": \"config-about.json\", \"content\": \"Menu text\"}"));

        TaltetroActivity screen = (TaltetroActivity) Host.start(null);
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // The toolbar's navigation button is taken as its first ImageButton child; clicking it
        // starts the drawer's opening slide.
        toolbarButton(screen.getToolbar()).performClick();
        // The drawer slides in frame by frame, as the screen draws.
        for (int frame = 0; frame < 30; frame++) {
            // Each pass moves the clock 20 ms and asks the drawer to scroll, so 30 passes give it
            // 600 ms to finish opening.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }

        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertTrue(Host.shows(screen, "Menu text"));
    }

    @Test
    public void imagesOfDataObjectsLoadThroughTheAppsGlideModule() throws Exception {
        // The image binding uses a lookup source with auth dynappdataobject, so the image URL of
        // each data item goes through the app's own loading path.
        Host.item("config-pictures.json", "{\"title\": \"Pictures\", \"layout\": {\"cell\": \"cell-default\"}, \"itembindings\": ["
                + "{\"view\": \"title\", \"source\": \"$title\"},"
                + "{\"view\": \"image\", \"source\": {\"type\": \"lookup\", \"url\": \"image\", \"auth\": \"dynappdataobject\"}}]}");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The backend is AutoCloseable, so try-with-resources stops it even when the assertion
        // fails; it serves at backend.url and records what it is asked for.
        try (Host.Backend backend = new Host.Backend()) {
            // The item's image field points at that server, so the only way the request can arrive
            // is through the lookup binding.
            Host.item("pictures.json", "{\"items\": [{\"title\": \"Harbour\", \"image\": \"" + backend.url + "/harbour.png\"}]}");
            Host.open(Host.start(null), "{\"action\": \"view-list\", \"config\": \"config-pictures.json\", \"content\": \"pictures.json\"}");

            // The app's own fetcher (OkHttp, through the app's request processor) asks for it.
            assertTrue(backend.await("GET /harbour.png").contains("agent:okhttp/"));
        }
    }

    /**
     * Returns the first ImageButton among the direct children, or null when there is none; only
     * direct children are searched.
     */
    private static View toolbarButton(ViewGroup toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void tooltipShowsOnceOverItsPageAndItsTapRunsItsAction() throws Exception {
        // A tooltip keyed swipe, with showfrequency once, carrying its own action that runs when
        // the tooltip is tapped.
        Host.item("config-tip.json", "{\"title\": \"Tip\", \"tooltip\": {\"key\": \"swipe\", \"showfrequency\": \"once\","
                + " \"message\": \"Swipe for more\", \"action\": {\"action\": \"toast\", \"parameter\": \"Tip taken\"}}}");
        Activity home = Host.start(null);
        String open = "{\"action\": \"view-text\", \"config\": \"config-tip.json\", \"content\": \"Page text\"}";

        // The tooltip appears after background work and an animation, so settle runs before
        // looking for it.
        Activity page = Host.open(home, open);
        settle();
        assertTrue(Host.shows(page, "Swipe for more"));
        // The tooltip is the first child of overlayContainer, and its click runs the toast action
        // at once, with no idle before the check.
        ViewGroup overlay = page.findViewById(R.id.overlayContainer);
        overlay.getChildAt(0).performClick();
        assertEquals("Tip taken", ShadowToast.getTextOfLatestToast());

        // The same page opened again from the same home screen must show its text but not the
        // tooltip, whose single showing is used up.
        page = Host.open(home, open);
        settle();
        assertTrue(Host.shows(page, "Page text"));
        assertFalse(Host.shows(page, "Swipe for more"));
    }

    /** The tooltip loads on a background task, then slides in. */
    private static void settle() throws InterruptedException {
        // The real sleep gives the background task wall time while each idle moves the looper
        // clock 100 ms; twenty rounds give about 400 ms of real time and 2 s of looper time.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void shakeRunsTheShakeAction() throws Exception {
        // Robolectric's SensorManager has no sensors until one is added, so an accelerometer is
        // registered before the activity starts.
        SensorManager sensors = app.getSystemService(SensorManager.class);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        // Here the shake action and its parameter are two plain string keys, unlike the object
        // form of openaction.
        Host.root("shakeaction", "toast");
        Host.root("shakeparameter", "Shaken");

        Host.start(null);
        // One reading of 40 on the x axis, about four times Earth's gravity, must count as a shake
        // and run the toast once the looper idles.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{40f, 0f, 0f}).build());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Shaken", ShadowToast.getTextOfLatestToast());
    }
}
