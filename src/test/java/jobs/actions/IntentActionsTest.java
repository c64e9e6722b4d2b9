/*
 * Checks the Intent that each hand-over action starts, read by Run.started from the application
 * shadow's queue of started activities. Run.offer first registers a package whose activity filters
 * on the intent's action, categories, scheme and type. Several actions need such a handler before
 * they return true; the phone case shows dispatch returning false without one. Later tests cover
 * openapp's fallbacks and restart. They also cover opendocument for stored data items, for remote
 * URLs, and for items loaded by SyncService across a rotation or after the screen has closed, and
 * openlock's device-credential step.
 */
package jobs.actions;

import static se.lanteno.taltetro.StartApp.dispatch;
import static jobs.actions.Run.offer;
import static jobs.actions.Run.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import app.sync.SyncResultReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import se.lanteno.taltetro.StartApp;
import se.lanteno.taltetro.TaltetroActivity;

/** Actions that hand the user over to another app: the Intent the app starts. */
@RunWith(RobolectricTestRunner.class)
public class IntentActionsTest {

    private Activity activity;

    @Before
    public void start() throws Exception {
        activity = Run.start();
    }

    @Test
    public void phoneOpensTheDialerWhenTheDeviceCanCall() throws Exception {
        // No app takes calls yet, so phone is refused.
        assertFalse(dispatch(activity, "{'action': 'phone', 'parameter': '5551234'}"));
        // The offered filter is ACTION_CALL on the tel scheme, while the action then starts
        // ACTION_DIAL: the check and the started intent use different actions.
        offer(new Intent(Intent.ACTION_CALL, Uri.parse("tel:5551231234")));

        assertTrue(dispatch(activity, "{'action': 'phone', 'parameter': '5551234'}"));

        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The parameter becomes the number of a tel: URI.
        assertEquals("tel:5551234", dial.getDataString());
    }

    @Test
    public void smsOpensTheMessagingApp() throws Exception {
        offer(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")));

        assertTrue(dispatch(activity, "{'action': 'sms', 'parameter': '5551234'}"));

        // The started intent puts the parameter after sms:.
        Intent sms = started();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:5551234", sms.getDataString());
    }

    @Test
    public void emailOpensTheMailApp() throws Exception {
        // The offered handler is a send of a binary type, while the action starts ACTION_SENDTO
        // with a mailto: URI built from the parameter.
        offer(new Intent(Intent.ACTION_SEND).setType("application/octet-stream"));

        assertTrue(dispatch(activity, "{'action': 'email', 'parameter': 'info@example.com'}"));

        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@example.com", mail.getDataString());
    }

    @Test
    public void openurlAndWebOpenTheBrowserOnTheContentUrlElseTheParameter() throws Exception {
        // A single browser filter on http serves both actions.
        offer(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.site.example")));

        // openurl opens the parameter itself.
        assertTrue(dispatch(activity, "{'action': 'openurl', 'parameter': 'https://example.com/a'}"));
        assertEquals("https://example.com/a", started().getDataString());

        // web prefers the content URL over the parameter when both are given.
        assertTrue(dispatch(activity, "{'action': 'web', 'parameter': 'https://example.com/a', 'content': 'https://example.com/b'}"));
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/b", browser.getDataString());
    }

    @Test
    public void directionsOpensMapsOnTheDestination() throws Exception {
        // The handler filters on http; the destination is then form-encoded into the daddr query
        // value.
        offer(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=0,0")));

        assertTrue(dispatch(activity, "{'action': 'directions', 'parameter': 'Main St 1'}"));

        // The spaces in Main St 1 become +.
        assertEquals("http://maps.google.com/maps?daddr=Main+St+1", started().getDataString());
    }

    @Test
    public void openyoutubeOpensTheVideo() throws Exception {
        // No handler is offered here, yet dispatch returns true. The started intent puts the
        // parameter after the vnd.youtube scheme.
        assertTrue(dispatch(activity, "{'action': 'openyoutube', 'parameter': 'dQw4w9WgXcQ'}"));

        Intent video = started();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("vnd.youtube:dQw4w9WgXcQ", video.getDataString());
    }

    @Test
    public void shareOffersTheTextInTheShareSheet() throws Exception {
        // The literal's content becomes EXTRA_TEXT and its title EXTRA_SUBJECT, and the send
        // intent is wrapped in a chooser.
        assertTrue(dispatch(activity, "{'action': 'share', 'parameter': {'type': 'literal', 'value': {'content': 'Look', 'title': 'Subject'}}}"));

        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped send intent sits in the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // a type other than text shares nothing
        assertFalse(dispatch(activity, "{'action': 'share', 'parameter': {'type': 'literal', 'value': {'type': 'image', 'content': 'x'}}}"));
        // nor does a share without a parameter
        assertFalse(dispatch(activity, "{'action': 'share'}"));
    }

    @Test
    public void addCalendarEventOpensTheCalendarOnTheNewEvent() throws Exception {
        offer(new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI));
        // Start and end are parsed with the given dateformat pattern; allday comes as the string
        // true and arrives as a boolean extra.
        String config = "{'title': 'Meeting', 'startdate': '2024-05-01 10:00', 'enddate': '2024-05-01 11:00',"
                + " 'dateformat': 'yyyy-MM-dd HH:mm', 'location': 'Room 1', 'allday': 'true'}";

        assertTrue(dispatch(activity, "{'action': 'add-calendar-event', 'config': {'type': 'literal', 'value': " + config + "}}"));

        Intent insert = started();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Meeting", insert.getStringExtra("title"));
        assertEquals("Room 1", insert.getStringExtra("eventLocation"));
        assertTrue(insert.getBooleanExtra("allDay", false));
        // End minus begin is 3600000 ms, the one hour between the configured start and end.
        assertEquals(3600000L, insert.getLongExtra("endTime", 0) - insert.getLongExtra("beginTime", 0));
    }

    @Test
    public void openappLaunchesThePackageElseTheSchemeElseRunsTheFailaction() throws Exception {
        // A launcher activity in the package lets openapp find a launch intent for it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.example.other");
        offer(launcher);
        String config = "{'package': 'org.example.other', 'scheme': 'geo:0,0?q=home'}";

        assertTrue(dispatch(activity, "{'action': 'openapp', 'config': {'type': 'literal', 'value': " + config + "}}"));
        // With the package installed, its launch intent is started and the scheme goes unused.
        assertEquals("org.example.other", started().getComponent().getPackageName());

        config = "{'package': 'org.example.missing', 'scheme': 'geo:0,0?q=home'}";
        // A missing package falls back to the scheme, which is started as the intent's data.
        assertTrue(dispatch(activity, "{'action': 'openapp', 'config': {'type': 'literal', 'value': " + config + "}}"));
        assertEquals("geo:0,0?q=home", started().getDataString());

        config = "{'package': 'org.example.missing', 'failaction': {'action': 'log'}}";
        // With neither the package nor a scheme, the failaction runs and dispatch reports true.
        assertTrue(dispatch(activity, "{'action': 'openapp', 'config': {'type': 'literal', 'value': " + config + "}}"));
        config = "{'package': 'org.example.missing'}";
        // With no failaction either, nothing can run and dispatch returns false.
        assertFalse(dispatch(activity, "{'action': 'openapp', 'config': {'type': 'literal', 'value': " + config + "}}"));
    }

    @Test
    public void restartRelaunchesTheAppFromAFreshTask() throws Exception {
        assertTrue(dispatch(activity, "{'action': 'restart'}"));

        Intent relaunch = started();
        // Relaunches the component that the package manager gives as this package's launch intent.
        assertEquals(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()).getComponent(), relaunch.getComponent());
        // The relaunch carries the reload category, and FLAG_ACTIVITY_CLEAR_TASK clears the
        // existing task when it starts.
        assertTrue(relaunch.hasCategory("se.lanteno.taltetro.category.RELOAD"));
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void opendocumentOpensALocalItemThroughTheProviderAndARemoteOneAsPdf() throws Exception {
        // Stores a data item named guide.pdf whose body starts with a PDF header.
        StartApp.item(activity, "guide.pdf", "%PDF-1.4");

        // A stored item opens through the app's DataItemContentProvider as a content URI of the
        // provider authority plus the item name, typed application/pdf.
        assertTrue(dispatch(activity, "{'action': 'opendocument', 'parameter': 'guide.pdf'}"));
        Intent local = started();
        assertEquals(Intent.ACTION_VIEW, local.getAction());
        assertEquals("content://se.lanteno.taltetro.DataItemContentProvider/guide.pdf", local.getDataString());
        assertEquals("application/pdf", local.getType());

        // A URL is opened as given and is still typed as PDF.
        assertTrue(dispatch(activity, "{'action': 'opendocument', 'parameter': 'https://example.com/a.pdf'}"));
        Intent remote = started();
        assertEquals("https://example.com/a.pdf", remote.getDataString());
        assertEquals("application/pdf", remote.getType());
    }

    @Test
    public void opendocumentLoadsAMissingItemOnceAndOpensItAfterARotation() throws Exception {
        // Clears earlier services, so the next started service is the load of this item.
        shadowOf(activity.getApplication()).clearStartedServices();
        // later.pdf is not stored yet, so the action starts a load of it instead of a viewer.
        assertTrue(dispatch(activity, "{'action': 'opendocument', 'parameter': 'later.pdf'}"));
        // Recreating the activity does not start a second load: after the looper idles, exactly
        // one load service is queued.
        activity.recreate();
        Run.idle();
        Intent load = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("later.pdf", load.getStringExtra("item"));
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        // Once the item is stored and a 200 result arrives for the load intent, the viewer starts
        // on the provider URI.
        StartApp.item(activity, "later.pdf", "%PDF-1.4");
        SyncResultReceiver.deliverResult(200, load);
        Run.idle();
        assertEquals("content://se.lanteno.taltetro.DataItemContentProvider/later.pdf", started().getDataString());
    }

    @Test
    public void opendocumentDropsTheStatusOfALoadWhoseScreenHasClosed() throws Exception {
        // A separate screen starts the load so that it can be closed while the load is still under
        // way.
        ActivityController<TaltetroActivity> screen = Robolectric.buildActivity(TaltetroActivity.class, activity.getIntent()).setup();
        shadowOf(activity.getApplication()).clearStartedServices();
        assertTrue(dispatch(screen.get(), "{'action': 'opendocument', 'parameter': 'later.pdf'}"));
        screen.get().finish();
        // Pause, stop and destroy end that screen before the result comes.
        screen.pause().stop().destroy();

        // The result arrives after its screen is gone, so no viewer is started.
        SyncResultReceiver.deliverResult(200, shadowOf(activity.getApplication()).getNextStartedService());
        Run.idle();
        assertNull(started());
    }

    @Test
    public void openlockAsksForTheDeviceCredentialThenRunsTheUnlockAction() throws Exception {
        // The lock config asks for the device credential and names restart as its unlock action.
        StartApp.item(activity, "lock-device.json", "{'inputtype': 'unlockdevice', 'message': 'Unlock',"
                + " 'unlockaction': {'action': 'restart'}}");
        // The keyguard reports a secure device for this test.
        shadowOf((android.app.KeyguardManager) activity.getSystemService(android.content.Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);

        assertTrue(dispatch(activity, "{'action': 'openlock', 'parameter': 'lock-device.json'}"));
        // The credential screen is started for a result.
        Intent credential = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("android.app.action.CONFIRM_DEVICE_CREDENTIAL", credential.getAction());

        // Returning RESULT_OK runs the unlock action, and its restart starts the reload intent.
        shadowOf(activity).receiveResult(credential, Activity.RESULT_OK, null);
        assertTrue(started().hasCategory("se.lanteno.taltetro.category.RELOAD"));
    }
}
