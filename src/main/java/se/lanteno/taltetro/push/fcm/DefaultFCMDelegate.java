/*
 * Turns incoming Firebase data messages into either a dialog in the active fragment host or a
 * system notification, and passes refreshed tokens on to push registration. onMessageReceived
 * pulls string fields out of the data map, normalizes the content field, and hands everything to
 * onPushReceived. That method records a statistic, then takes the dialog path when getActivity
 * returns a host and the notification path otherwise. Notifications with an action get ids from a
 * counter persisted in FcmPreferences, so each gets its own pending intent, while action-less ones
 * share one fixed id. The badge count is set only when no host is active.
 */
package se.lanteno.taltetro.push.fcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.text.TextUtils;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.push.FcmDelegate;
import app.push.FcmPreferences;
import app.push.JsonUtils;
import app.push.PushRegistration;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.core.Theme;
import app.core.ThemeLoader;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.TaltetroApplication;
import se.lanteno.taltetro.statistics.StatisticsHub;

public class DefaultFCMDelegate implements FcmDelegate {
    private final Context appContext;

    /**
     * Last notification id handed out, seeded from FcmPreferences in the constructor and written
     * back on every increment so the sequence survives process restarts.
     */
    private int notificationId;

    public DefaultFCMDelegate(Context context) {
        this.appContext = context.getApplicationContext();
        notificationId = FcmPreferences.getNotificationId(context);
    }

    private String getAppName() {
        PackageManager packageManager = appContext.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // Falls back to "TalteTro" when the package lookup fails.
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "TalteTro");
    }

    /**
     * Badge updates are skipped while a fragment host is active; otherwise a non-null badge string
     * triggers the set-badge-count action.
     */
    private void setBadgeCount(String data) {
        if (getActivity() != null) {
            return;
        }
        if (data != null) {
            new Action.ActionBuilder()
                    .setAction("set-badge-count")
                    .setParameter(data)
                    .execute(appContext);
        }
    }

    /**
     * Cycles through 1..10000: after 10000 the next value is 10001, which wraps to 1. The value
     * 10001 is left for action-less notifications in showNotification, so the two id ranges never
     * collide.
     */
    private int nextNotificationId() {
        notificationId += 1;
        if (notificationId >= 10001) {
            notificationId = 1;
        }
        FcmPreferences.setNotificationId(appContext, notificationId);
        return notificationId;
    }

    /**
     * Reached through runOnUiThread in onPushReceived; it only forwards to showDialog, which
     * subclasses may override.
     */
    private void showDialogOnUi(
            final FragmentActivity activity,
            final String pushMessage,
            final String action,
            final String parameter,
            final String content
    ) {
        showDialog(activity, pushMessage, action, parameter, content);
    }

    @Override
    public void onTokenRefresh(String token) {
        // The token is stored before the registration check, so it is kept even while registration
        // is disabled.
        FcmPreferences.setToken(appContext, token);
        // Boolean.TRUE.equals treats a null preference as disabled.
        if (Boolean.TRUE.equals(FcmPreferences.isRegistrationEnabled(appContext))) {
            PushRegistration.registerOrUnregister(appContext, token, false);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every field is optional; a missing key yields null.
        Map<String, String> data = remoteMessage.getData();
        String pushId = data.get("id");
        String pushMessage = data.get("message");
        String pushAction = data.get("action");
        String pushParameter = data.get("parameter");
        String content = data.get("content");
        content = JsonUtils.normalizeJson(content);
        String pushBadge = data.get("badge");

        // Dispatch runs before the badge update, and setBadgeCount checks for an active host on
        // its own.
        onPushReceived(pushMessage, pushAction, pushParameter, content, pushBadge, pushId);
        setBadgeCount(pushBadge);
    }

    /**
     * Returns null when the package has no launch intent. Without an action, the launch intent is
     * used with request code 0. With an action, the back stack is the home activity and then
     * TaltetroActivity, keyed by requestCode.
     */
    protected PendingIntent createPendingIntent(
            String action,
            String parameter,
            String content,
            String pushId,
            int requestCode
    ) {
        PackageManager pm = appContext.getPackageManager();
        Intent homeActivityIntent = pm.getLaunchIntentForPackage(appContext.getPackageName());
        if (homeActivityIntent == null) {
            return null;
        }

        // This path always uses request code 0 with FLAG_UPDATE_CURRENT, so a newer action-less
        // notification replaces the extras, such as the push id, in an older one's intent.
        if (TextUtils.isEmpty(action)) {
            homeActivityIntent.putExtra(
                    "se.lanteno.taltetro.OPENFROMNOTIFICATION",
                    true);
            homeActivityIntent.putExtra(
                    "se.lanteno.taltetro.PUSH_NOTIFICATION_ID",
                    pushId);
            int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            return PendingIntent.getActivity(appContext, 0, homeActivityIntent, flags);
        }

        Intent mainActivityIntent = new Intent(appContext, TaltetroActivity.class);

        mainActivityIntent.putExtra("se.lanteno.taltetro.OPENFROMNOTIFICATION", true);
        mainActivityIntent.putExtra("se.lanteno.taltetro.PUSH_NOTIFICATION_ID", pushId);
        mainActivityIntent.putExtra("action", action);
        if (parameter != null) {
            mainActivityIntent.putExtra("parameter", parameter);
        }
        if (content != null) {
            mainActivityIntent.putExtra("content", content);
        }
        TaskStackBuilder stackBuilder;
        stackBuilder = TaskStackBuilder.create(appContext);
        // Home first, then TaltetroActivity, so pressing back from the action screen returns to
        // the home activity.
        stackBuilder.addNextIntent(homeActivityIntent);
        stackBuilder.addNextIntent(mainActivityIntent);
        // requestCode is the notification id, so intents for different action notifications stay
        // distinct instead of overwriting each other's extras.
        return stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public FragmentActivity getActivity() {
        // Returns null unless the application object is a TaltetroApplication.
        Context context = appContext.getApplicationContext();
        if (!(context instanceof TaltetroApplication)) {
            return null;
        }
        return ((TaltetroApplication) context).getActiveFragmentHost();
    }

    protected void onPushReceived(String pushMessage, String pushAction, String pushParameter, String pushContent, String pushBadge, String pushId) {
        // Every received push is recorded, including ones with no message text, before the empty
        // check returns.
        StatisticsHub.INSTANCE.recordAction("push-received", pushId, "");

        if (TextUtils.isEmpty(pushMessage)) {
            return;
        }

        final FragmentActivity activity = getActivity();

        if (activity == null) {
            showNotification(pushMessage, pushAction, pushParameter, pushContent, pushBadge, pushId);
        } else {
            // Fragment transactions must run on the UI thread, so showing the dialog is posted to
            // the activity's UI thread.
            activity.runOnUiThread(() -> showDialogOnUi(activity, pushMessage, pushAction, pushParameter, pushContent));
        }
    }

    protected void showNotification(
            String pushMessage,
            String pushAction,
            String pushParameter,
            String pushContent,
            String pushBadge,
            String pushId
    ) {
        // Re-creating a channel with an existing id only updates its name, so calling this before
        // every notification is harmless.
        NotificationManagerCompat.from(appContext).createNotificationChannel(new NotificationChannelCompat.Builder(
                "push", NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getAppName()).build());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "push")
                .setSmallIcon(se.lanteno.taltetro.R.drawable.push_notification)
                .setContentTitle(getAppName())
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pushMessage))
                .setContentText(pushMessage);

        Theme theme = ThemeLoader.getTheme(appContext);
        // The LED uses the theme's tint colour, 1000 ms on and 4000 ms off, and only when the
        // theme defines that colour.
        if (theme.hasColor("tint")) {
            int tintColor = theme.getColor("tint");
            builder.setLights(tintColor, 1000, 4000);
        }
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Pattern: wait 0 ms, vibrate 200 ms, pause 500 ms, vibrate 200 ms.
        builder.setVibrate(new long[]{0, 200, 500, 200});

        // Example: with no action the id is always 10001, so each new plain push replaces the
        // previous one; with an action and a stored counter of 42, the notification gets id 43.
        int notificationId = TextUtils.isEmpty(pushAction) ? 10001 : nextNotificationId();
        // createPendingIntent returns null when there is no launch intent, and the notification is
        // then posted without a tap target.
        builder.setContentIntent(createPendingIntent(pushAction, pushParameter, pushContent, pushId, notificationId));
        NotificationManagerCompat.from(appContext).notify(notificationId, builder.build());
    }

    protected void showDialog(
            FragmentActivity activity,
            String pushMessage,
            String pushAction,
            String pushParameter,
            String pushContent
    ) {
        DialogFragment fragment = PushDialog.newInstance(pushMessage, pushAction, pushParameter, pushContent);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Any earlier dialog tagged "dialog" is removed in the same transaction, so at most one
        // push dialog is shown.
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        fragment.show(ft, "dialog");
    }
}
