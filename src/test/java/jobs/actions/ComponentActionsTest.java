/*
 * Starts an activity through Run before each test, then sends actions with StartApp.dispatch or
 * ActionRegistry.handleUrl and checks each component's effect: the intents it starts, the sticky
 * EventBusManager events it posts, and the window, vibrator and keyboard state it changes.
 * dispatch takes a JSON action written with single quotes and returns false when the action is not
 * handled or its parameter is refused, as the failing cases show.
 */
package jobs.actions;

import static se.lanteno.taltetro.StartApp.dispatch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import se.lanteno.taltetro.ActionRegistry;
import se.lanteno.taltetro.component.media.camera.rtmp.CameraRtmpActivity;

/**
 * system-component-&lt;name&gt; actions reach their ComponentRegistry component; the push and RTMP
 * names are reachable where their owners register them.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentActionsTest {

    private Activity activity;

    @Before
    public void start() throws Exception {
        // Run.start gives the activity that every dispatch in these tests runs against.
        activity = Run.start();
    }

    @Test
    public void everyComponentIsRegisteredAsAnAction() {
        // All ten component names are registered, each under system-component- followed by the
        // name.
        for (String name : new String[]{"alarm", "camera", "gallery", "document", "geocoder", "location", "vibration", "ui", "wakelock", "brightness"}) {
            assertTrue(name, ActionRegistry.getInstance().handleUrl(activity, "system-component-" + name));
        }
        // An unknown name is not handled, so handleUrl returns false.
        assertFalse(ActionRegistry.getInstance().handleUrl(activity, "system-component-nothing"));
    }

    @Test
    public void alarmPostsDoneAfterTheDelayUnlessCancelled() throws Exception {
        // Subscribed before the alarm is set, so the done event is collected when it posts.
        List<String> done = listen("event:alarm/a1/done");

        assertTrue(dispatch(activity, "{'action': 'system-component-alarm', 'parameter': 'alarm://timer/set?requestid=a1&delay=2000'}"));
        // Half the 2000 ms delay passes with no done event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(done.isEmpty());
        // After the full 2000 ms the done event has posted once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, done.size());

        assertTrue(dispatch(activity, "{'action': 'system-component-alarm', 'parameter': 'alarm://timer/set?requestid=a1&delay=2000'}"));
        // Cancelling by the same request id before the delay ends stops the second alarm, so three
        // seconds later there is still only one event.
        assertTrue(dispatch(activity, "{'action': 'system-component-alarm', 'parameter': 'alarm://timer/cancel?requestid=a1'}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, done.size());
        // Cancelling an id that has no pending alarm is not handled.
        assertFalse(dispatch(activity, "{'action': 'system-component-alarm', 'parameter': 'alarm://timer/cancel?requestid=none'}"));
    }

    @Test
    public void cameraCapturesAPhotoWithThePermissionGranted() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        assertTrue(dispatch(activity, "{'action': 'system-component-camera', 'parameter': 'camera://capture/start?type=image'}"));

        // type=image leads to the image capture intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Run.awaitStarted().getAction());
    }

    @Test
    public void locationStartsItsSubscriptionWithThePermissionGranted() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        assertTrue(dispatch(activity, "{'action': 'system-component-location', 'parameter': 'location://gps/start?requestid=l1'}"));
        Context events = activity.getApplication();
        // The status arrives as a sticky event, so Run.await waits until it exists before it is
        // read.
        Run.await(() -> EventBusManager.Companion.getStickyEvent(events, "event:location/l1/status") != null);

        Event status = EventBusManager.Companion.getStickyEvent(events, "event:location/l1/status");
        assertEquals("active", status.getValue());
    }

    @Test
    public void galleryAndDocumentOpenTheSystemPickers() throws Exception {
        assertTrue(dispatch(activity, "{'action': 'system-component-gallery', 'parameter': 'component://gallery/start?requestid=pics&type=image&maxlength=30'}"));
        Intent pick = Run.started();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // An image of the device's is picked: the app copies it and reports it under the request's id.
        File picked = new File(activity.getCacheDir(), "picked.png");
        // The picked file holds PNG bytes from jobs.shell.Host and is handed back as the picker's
        // result by file URI.
        Files.write(picked.toPath(), jobs.shell.Host.PNG);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Context events = activity.getApplication();
        Run.await(() -> EventBusManager.Companion.getStickyEvent(events, "event:gallery/pics/value") != null);
        String copy = EventBusManager.Companion.getStickyEvent(events, "event:gallery/pics/value").getValue();
        assertTrue(copy, copy.startsWith("file://") && copy.endsWith(".jpg"));
        assertEquals("success", EventBusManager.Companion.getStickyEvent(events, "event:gallery/pics/status").getValue());

        // The document picker takes the type as given, here application/pdf, on an OPEN_DOCUMENT
        // intent.
        assertTrue(dispatch(activity, "{'action': 'system-component-document', 'parameter': 'document://pick/open?requestid=d1&type=application/pdf'}"));
        Intent open = Run.started();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void geocoderReportsAnErrorForCoordinatesOutOfRange() throws Exception {
        // Latitude 100 and longitude 200 lie outside the ranges of ±90 and ±180, so an error event
        // is posted.
        assertTrue(dispatch(activity, "{'action': 'system-component-geocoder', 'parameter': 'geocoder://address/lookup?requestid=g1&lat=100&lon=200'}"));
        Context events = activity.getApplication();
        Run.await(() -> EventBusManager.Companion.getStickyEvent(events, "event:geocoder/g1/error") != null);

        Event error = EventBusManager.Companion.getStickyEvent(events, "event:geocoder/g1/error");
        assertTrue(error.getValue().startsWith("Invalid coordinates"));
        // Without a requestid the lookup is refused and dispatch returns false.
        assertFalse(dispatch(activity, "{'action': 'system-component-geocoder', 'parameter': 'geocoder://address/lookup?lat=1'}"));
    }

    @Test
    public void vibrationVibratesForTheDuration() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        // The 300 ms duration becomes the pattern {0, 300}: no wait, then 300 ms of vibration.
        assertTrue(dispatch(activity, "{'action': 'system-component-vibration', 'parameter': 'vibration://device/vibrate?duration=300'}"));

        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        assertArrayEquals(new long[]{0, 300}, vibrator.getPattern());
        // shake is not a known operation, so the action is not handled.
        assertFalse(dispatch(activity, "{'action': 'system-component-vibration', 'parameter': 'vibration://device/shake'}"));
    }

    @Test
    public void uiWakelockAndBrightnessChangeTheCurrentWindow() throws Exception {
        // An EditText is added to the content view and focused so the keyboard has a field to show
        // for.
        EditText field = new EditText(activity);
        ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).addView(field);
        field.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(field, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // hidekeyboard hides the soft input shown above.
        assertTrue(dispatch(activity, "{'action': 'system-component-ui', 'parameter': 'ui://keyboard/hidekeyboard'}"));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        assertTrue(dispatch(activity, "{'action': 'system-component-wakelock', 'parameter': 'wakelock://screen/acquire'}"));
        // acquire sets FLAG_KEEP_SCREEN_ON on the activity's window and release clears it again.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(dispatch(activity, "{'action': 'system-component-wakelock', 'parameter': 'wakelock://screen/release'}"));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        assertTrue(dispatch(activity, "{'action': 'system-component-brightness', 'parameter': 'brightness://screen/set?brightness=0.3'}"));
        // The brightness 0.3 lands in the window's screenBrightness.
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void registerPushIsReachableAndStoresTheConsent() throws Exception {
        // register-push stores the consent as true in FcmPreferences, and unregister-push stores
        // false.
        assertTrue(dispatch(activity, "{'action': 'register-push'}"));
        assertEquals(Boolean.TRUE, app.push.FcmPreferences.isRegistrationEnabled(activity));
        assertTrue(dispatch(activity, "{'action': 'unregister-push'}"));
        assertEquals(Boolean.FALSE, app.push.FcmPreferences.isRegistrationEnabled(activity));
    }

    @Test
    public void rtmpActionsAreRegisteredWhileTheCameraScreenRuns() throws Exception {
        // Before the camera screen runs, the RTMP actions are not registered.
        assertFalse(ActionRegistry.getInstance().handleUrl(activity, "rtmp-mute"));
        // The screen is started with request id r1, so its events are posted under
        // event:camera/r1/.
        ActivityController<CameraRtmpActivity> screen = Robolectric.buildActivity(CameraRtmpActivity.class,
                CameraRtmpActivity.createIntent(activity, "r1", 1, "{}")).setup();
        Activity camera = screen.get();

        // Each setting is posted back as a sticky event under its own name.
        assertTrue(dispatch(camera, "{'action': 'rtmp-camera', 'parameter': 'front'}"));
        assertEquals("front", EventBusManager.Companion.getStickyEvent(camera, "event:camera/r1/settings/camera").getValue());
        assertTrue(dispatch(camera, "{'action': 'rtmp-mute', 'parameter': 'true'}"));
        assertEquals("true", EventBusManager.Companion.getStickyEvent(camera, "event:camera/r1/settings/muted").getValue());
        List<String> status = new ArrayList<>();
        EventBusManager.Companion.subscribe(camera, event -> status.add(event.getValue()), "event:camera/r1/status");
        // Opening and closing a socket yields a loopback port that nothing listens on, so the
        // publish cannot connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        assertTrue(dispatch(camera, "{'action': 'rtmp-publish', 'parameter': {'type': 'literal', 'value': {'server': 'rtmp://127.0.0.1:" + closed.getLocalPort() + "/live', 'stream': 's1'}}}"));
        // The first status is "loading", posted as publishing starts.
        assertEquals("loading", status.get(0));
        assertTrue(dispatch(camera, "{'action': 'rtmp-stop'}"));
        // rtmp-stop leaves the sticky status at "closed".
        assertEquals("closed", EventBusManager.Companion.getStickyEvent(camera, "event:camera/r1/status").getValue());

        // Once the screen is paused and stopped, the RTMP actions are gone from the registry.
        screen.pause().stop();
        assertFalse(ActionRegistry.getInstance().handleUrl(activity, "rtmp-mute"));
    }

    /**
     * Subscribes on the application context and collects each event's value in order of arrival.
     */
    private List<String> listen(String topic) {
        List<String> values = new ArrayList<>();
        EventBusManager.Companion.subscribe(activity.getApplication(), event -> values.add(event.getValue()), topic);
        return values;
    }
}
