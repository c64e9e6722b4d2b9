/*
 * Tests the camera component as a dispatched system-component-camera action. With type=image it
 * launches the system image-capture intent, with type=barcode it opens a CameraDialog, and with
 * type=rtmp it starts CameraRtmpActivity. Results come back as sticky events on topics built from
 * the request id, such as event:camera/photo/status and event:camera/photo/value, and the polling
 * event helper reads them. Barcodes are handed straight to accept as proxy-backed ML Kit objects,
 * and the barcode form field is checked the same way. Each test begins with Host.newProcess and
 * the CAMERA permission granted.
 */
package jobs.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.camera.CameraDialog;
import app.event.bus.EventBusManager;
import jobs.shell.Host;
import se.lanteno.taltetro.R;
import se.lanteno.taltetro.component.media.camera.rtmp.CameraRtmpActivity;
import se.lanteno.taltetro.view.form.InputBarCode;

/** system-component-camera (photos through the system camera, barcode scans in CameraDialog, RTMP streaming) and the barcode field. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
        // Granting CAMERA up front keeps the flows from stopping at a runtime permission request,
        // which nothing here would answer.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Polls up to 100 times, idling the main looper and then sleeping 50 ms, so it waits about
     * five seconds at most. It skips the in-progress values "active" and "loading" and returns the
     * first other value, or null if none arrives in time.
     */
    private String event(Activity context, String topic) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            app.event.bus.Event event = EventBusManager.Companion.getStickyEvent(context, topic);
            if (event != null && !"active".equals(event.getValue()) && !"loading".equals(event.getValue())) {
                return event.getValue();
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void photoFromTheSystemCameraIsPublished() throws Exception {
        FragmentActivity screen = (FragmentActivity) Host.start(null);

        assertTrue(Host.dispatch(screen, "{\"action\": \"system-component-camera\", \"parameter\": \"component://camera/start?type=image&requestid=photo\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        // The capture request goes out through startActivityForResult, so the shadow records it
        // together with the intent the app built.
        ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's FileProvider authority so the camera app is
        // allowed to write to it.
        assertEquals("se.lanteno.taltetro.fileprovider", output.getAuthority());
        // The camera app writes the photo and answers OK.
        File photo = new File(app.getExternalCacheDir(), output.getLastPathSegment());
        // Only the last path segment is reused, so the file lands in the external cache directory
        // under the name the app chose; writing PNG bytes there plays the camera app's part.
        Files.write(photo.toPath(), Host.PNG);
        shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());

        // The status turns to success only after the result is handled, and the published value is
        // the file URI of that same photo, not the content URI handed to the camera.
        assertEquals("success", event(screen, "event:camera/photo/status"));
        assertEquals(Uri.fromFile(photo).toString(), event(screen, "event:camera/photo/value"));
    }

    @Test
    public void barcodeScanPublishesOnlyACodeThatMatchesItsPatterns() throws Exception {
        // The JSON holds the regex ^TT-\d+$, anchored at both ends, so a scanned value must be
        // exactly TT- followed by digits.
        Host.item("config-scan.json", "{\"patterns\": [\"^TT-\\\\d+$\"]}");
        FragmentActivity screen = (FragmentActivity) Host.start(null);

        assertTrue(Host.dispatch(screen, "{\"action\": \"system-component-camera\", \"config\": \"config-scan.json\","
                + " \"parameter\": \"component://camera/start?type=barcode&requestid=scan\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The scanner dialog is found through its fragment tag "dialog".
        CameraDialog scanner = (CameraDialog) screen.getSupportFragmentManager().findFragmentByTag("dialog");

        // The camera's ML Kit analyzer hands each barcode it reads to the dialog.
        assertFalse(scanner.accept(barcode("https://example.org/TT-42")));
        // The longer value contains TT-42 but fails the anchored pattern, so accept returns false
        // and nothing is published; the bare TT-42 matches and is published under the scan request
        // id.
        assertTrue(scanner.accept(barcode("TT-42")));
        assertEquals("TT-42", event(screen, "event:camera/scan/value"));
        assertEquals("success", event(screen, "event:camera/scan/status"));
    }

    @Test
    public void barcodeFieldScansIntoItsValueWhenTapped() throws Exception {
        Host.item("config-code.json", "{\"viewid\": \"f1\", \"scrollfield\": [{\"type\": \"inputbarcode\", \"key\": \"code\", \"label\": \"Code\"}]}");
        Activity form = Host.open(Host.start(null), "{\"action\": \"view-form-input\", \"config\": \"config-code.json\"}");
        // The view tagged "code" wraps the R.id.value text view, and that view's parent is the
        // InputBarCode itself.
        InputBarCode field = (InputBarCode) form.getWindow().getDecorView().findViewWithTag("code").findViewById(R.id.value).getParent();
        View preview = field.findViewById(R.id.cameraPreview);

        // Tapping the field shows its camera preview; a successful accept writes the code into the
        // value text and hides the preview again.
        field.performClick();
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(field.accept(barcode("7350053850019")));

        assertEquals("7350053850019", ((TextView) field.findViewById(R.id.value)).getText().toString());
        assertEquals(View.GONE, preview.getVisibility());
    }

    /**
     * Builds an ML Kit Barcode around a dynamic proxy of BarcodeSource: getRawValue answers the
     * given text, methods returning int answer 0, and all others answer null. The 0 is required
     * because a proxy that returns null for a primitive return type throws NullPointerException.
     */
    private static Barcode barcode(String raw) {
        return new Barcode((BarcodeSource) Proxy.newProxyInstance(BarcodeSource.class.getClassLoader(), new Class<?>[]{BarcodeSource.class},
                (proxy, method, args) -> method.getName().equals("getRawValue") ? raw : method.getReturnType() == int.class ? 0 : null));
    }

    @Test
    public void rtmpStreamOpensTheCameraScreenWhoseActionsReportStatus() throws Exception {
        Activity screen = Host.start(null);
        Host.dispatch(screen, "{\"action\": \"system-component-camera\", \"parameter\": \"component://camera/start?type=rtmp&requestid=live&camera=front\"}");
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraRtmpActivity.class.getName(), camera.getComponent().getClassName());
        Activity live = Host.start(camera);

        // Port 0 lets the system pick a free loopback port, and the listening socket accepts the
        // connection, so publishing reaches the publishing status.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        publish(live, server.getLocalPort());
        assertEquals("publishing", event(live, "event:camera/live/status"));
        // Once closed, the same port refuses connections, so the second publish must end in error.
        server.close();
        publish(live, server.getLocalPort());
        assertEquals("error", event(live, "event:camera/live/status"));
    }

    /**
     * The parameter is a literal source whose value is itself a JSON string holding the server URL
     * and stream name, which is why the quotes are escaped twice.
     */
    private static void publish(Activity live, int port) throws Exception {
        assertTrue(Host.dispatch(live, "{\"action\": \"rtmp-publish\", \"parameter\": {\"type\": \"literal\", \"value\": \"{\\\"server\\\":"
                + " \\\"rtmp://127.0.0.1:" + port + "/live\\\", \\\"stream\\\": \\\"s1\\\"}\"}}"));
    }
}
