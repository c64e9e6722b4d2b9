/*
 * Tests push messaging. FCMMessagingService, built by Robolectric, receives RemoteMessages made by
 * message. With no activity started, a message posts a notification whose content intent opens the
 * launcher. With the app on screen it shows a dialog instead, and a badge-only message goes to a
 * launcher badge provider. register-push, unregister-push and token changes are checked through
 * FcmPreferences and the requests a local backend records.
 */
package jobs.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.karumi.dexter.DexterActivity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.ResourceAccess;
import app.storage.LocalCacheFactory;
import app.sync.GroupRegistry;
import app.push.FcmPreferences;
import jobs.shell.Host;
import se.lanteno.taltetro.LauncherActivity;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.push.fcm.FCMMessagingService;

/** Push: FCM hands a message to the app's service; register-push and unregister-push reach the backend. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    /**
     * keyValues alternates keys and values, so it must have an even length; each pair becomes one
     * data entry.
     */
    private static RemoteMessage message(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("taltetro@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.addData(keyValues[i], keyValues[i + 1]);
        }
        return builder.build();
    }

    /**
     * A new service instance per call, created so onMessageReceived and onNewToken run with an
     * attached context.
     */
    private FCMMessagingService service() {
        return Robolectric.buildService(FCMMessagingService.class).create().get();
    }

    /**
     * Every notification posted so far through the shadow NotificationManager.
     */
    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * No activity is started first, so the message becomes a notification titled with the app
     * name. Its intent targets LauncherActivity, carries the message id and uses a channel that
     * exists, and starting it must end on TaltetroActivity.
     */
    @Test
    public void messageOutsideTheAppPostsANotificationThatOpensTheApp() throws Exception {
        service().onMessageReceived(message("id", "7", "message", "Ferry leaves at 10"));

        Notification notification = notifications().get(0);
        assertEquals("Ferry leaves at 10", shadowOf(notification).getContentText().toString());
        assertEquals(app.getString(se.lanteno.taltetro.R.string.app_name), shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("7", open.getStringExtra("se.lanteno.taltetro.PUSH_NOTIFICATION_ID"));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));

        assertEquals(TaltetroActivity.class, Host.start(open).getClass());
    }

    /**
     * With an action, the pending intent holds a stack: the launcher first, then the intent for
     * the action's view, which shows the pushed content text.
     */
    @Test
    public void messageWithAnActionOpensItsView() throws Exception {
        service().onMessageReceived(message("id", "8", "message", "News", "action", "view-text",
                "parameter", "config-about.json", "content", "\"Pushed news\""));

        Intent[] stack = shadowOf(notifications().get(0).contentIntent).getSavedIntents();
        assertEquals(LauncherActivity.class.getName(), stack[0].getComponent().getClassName());
        Activity screen = Host.start(stack[1]);

        assertEquals(TaltetroActivity.class, screen.getClass());
        assertTrue(Host.shows(screen, "Pushed news"));
    }

    /**
     * With the app on screen no notification is posted; the message becomes a dialog fragment
     * tagged dialog, whose positive button dispatches the message's action, here a toast.
     */
    @Test
    public void messageInTheAppShowsADialogWhoseOkRunsTheAction() throws Exception {
        FragmentActivity screen = (FragmentActivity) Host.start(null);

        service().onMessageReceived(message("id", "9", "message", "Say hello?", "action", "toast", "parameter", "Hello"));
        // Lets the dialog fragment commit before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(notifications().isEmpty());
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        android.app.AlertDialog shown = (android.app.AlertDialog) dialog.getDialog();
        assertEquals("Say hello?", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        shown.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Registers a home-screen activity in a launcher package and a content provider under the
     * badge authority. A message carrying only a badge must call setAppBadgeCount with 4 and post
     * no notification.
     */
    @Test
    public void badgeOfAMessageSetsTheLauncherBadge() throws Exception {
        ComponentName launcher = new ComponentName("com.zui.launcher", "Home");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, home);
        // Created under the authority com.android.badge, so calls the app makes to that authority
        // reach this provider.
        BadgeProvider badges = Robolectric.buildContentProvider(BadgeProvider.class).create("com.android.badge").get();

        service().onMessageReceived(message("id", "10", "badge", "4"));

        assertEquals("setAppBadgeCount 4", badges.lastCall);
        assertTrue(notifications().isEmpty());
    }

    /**
     * register-push must PUT the stored token with deviceType google to the push-registrations
     * path, and a token from onNewToken is sent the same way. unregister-push must DELETE the
     * registration and store false as the registered flag.
     */
    @Test
    public void registerPushSendsTheTokenAndUnregisterPushDeletesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        try (Host.Backend backend = new Host.Backend()) {
            Activity screen = Host.start(null);

            assertTrue(Host.dispatch(screen, "{\"action\": \"register-push\"}"));
            String put = backend.await("PUT ");
            assertNotNull(put);
            assertTrue(put, put.contains("{\"regId\":\"" + FcmPreferences.getToken(app) + "\",\"deviceType\":\"google\"}"));
            assertTrue(put.contains("/rest/groups/taltetro/apps/taltetro/push-registrations/"));

            service().onNewToken("fresh-token");
            assertNotNull(backend.await("{\"regId\":\"fresh-token\",\"deviceType\":\"google\"}"));

            assertTrue(Host.dispatch(screen, "{\"action\": \"unregister-push\"}"));
            assertNotNull(backend.await("DELETE /rest/groups/taltetro/apps/taltetro/push-registrations/"));
            assertEquals(Boolean.FALSE, FcmPreferences.getRegistered(app));
        }
    }

    /**
     * root.json is replaced by truncated JSON, yet onNewToken must still store the new token.
     */
    @Test
    public void aNewTokenIsStoredWhenRootJsonCannotBeRead() throws Exception {
        Host.item("root.json", "{\"action\": ");

        service().onNewToken("fresh-token");

        assertEquals("fresh-token", FcmPreferences.getToken(app));
    }

    /**
     * Without POST_NOTIFICATIONS granted, register-push starts DexterActivity to ask. Denying
     * there shows an alert whose positive button opens the app's details settings.
     */
    @Test
    public void registerPushWithoutPermissionAsksForItAndOffersTheSettingsWhenDenied() throws Exception {
        Activity screen = Host.start(null);
        assertTrue(Host.dispatch(screen, "{\"action\": \"register-push\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());

        Activity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // Answers with the request code and permissions Dexter asked for, as the system would.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // Clears earlier started intents so the next one read comes from the dialog button.
        shadowOf(app).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * Flips registerpush from false to true in root.json, writes the item to the cache and
     * broadcasts it as changed, and the app must PUT its token with no register-push action. The
     * replace needs that exact spacing; otherwise the item is written unchanged.
     */
    @Test
    public void aRootJsonThatAsksForPushRegistersTheDevice() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        try (Host.Backend backend = new Host.Backend()) {
            Host.start(null);
            String root = new ResourceAccess(app).readString("root.json").replace("\"registerpush\": false", "\"registerpush\": true");

            // As a sync delivers a changed item.
            LocalCacheFactory.getCache(app).write(app, "root.json", new ByteArrayInputStream(root.getBytes(StandardCharsets.UTF_8)));
            // Names root.json in the first array; the second, empty array names no other items.
            GroupRegistry.broadcastChanges(app, new String[]{"root.json"}, new String[0]);

            String put = backend.await("PUT /rest/groups/taltetro/apps/taltetro/push-registrations/");
            assertNotNull(put);
            assertTrue(put.contains("{\"regId\":\"" + FcmPreferences.getToken(app) + "\",\"deviceType\":\"google\"}"));
        }
    }

    /** The launcher's badge provider. */
    public static class BadgeProvider extends ContentProvider {
        /**
         * Set by call to the method name plus the app_badge_count extra, such as "setAppBadgeCount
         * 4"; null until the first call.
         */
        String lastCall;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // getInt gives 0 when the extra is absent.
            lastCall = method + " " + extras.getInt("app_badge_count");
            return null;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the other operations return
         * empty results.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
