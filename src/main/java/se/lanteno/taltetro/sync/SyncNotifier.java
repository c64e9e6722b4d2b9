/*
 * Shows a download progress notification for sync, driven by local broadcasts with the
 * `SyncService.PROGRESS` action that carry `downloaded` and `total` byte counts. All state is
 * static: the application context, a cached notification builder and the time of the last post or
 * cancel. `INSTANCE` is the one observer. `init` must run before any lifecycle callback or method
 * that needs the context, or `getContext` throws `IllegalStateException`. `onStart` registers the
 * receiver and `onStop` unregisters it and cancels the notification, so progress appears only
 * while the observed owner is started, and `shouldNotify` throttles how often it is posted.
 */
package se.lanteno.taltetro.sync;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.core.LocalizationManager;
import app.core.StringIds;
import app.util.StringUtils;

import java.util.Arrays;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

@SuppressLint("StaticFieldLeak")
public final class SyncNotifier implements DefaultLifecycleObserver {

    /**
     * Holds the application context set by `init`, not whatever context the caller passed.
     */
    private static Context context;
    /**
     * Built lazily once; later updates only change the content text and the progress.
     */
    private static NotificationCompat.Builder notificationBuilder;
    /**
     * Updated both by posting and by cancelling, so either one restarts the throttle window.
     */
    private static long lastNotifyMillis;
    public static final SyncNotifier INSTANCE = new SyncNotifier();
    private static final ProgressReceiver progressReceiver = new ProgressReceiver();

    private SyncNotifier() {
    }

    /**
     * Other actions are ignored; missing extras default to 0, and a total of 0 fails the size
     * check, so nothing is posted.
     */
    private static final class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("se.lanteno.taltetro.sync.SyncService.PROGRESS".equals(intent.getAction())) {
                SyncNotifier.INSTANCE.updateProgress(intent.getLongExtra("downloaded", 0), intent.getLongExtra("total", 0));
            }
        }
    }

    /**
     * Stores the application context and registers a low-importance channel titled with the
     * `SYNC_TICKER` string; call this before the observer is attached to a lifecycle.
     */
    public final void init(Context appContext) {
        Context applicationContext = appContext.getApplicationContext();
        context = applicationContext;
        // The "sync" channel id must match a channel registered on Android 8 and later, or the
        // progress notification is not shown.
        NotificationManagerCompat.from(applicationContext).createNotificationChannel(new NotificationChannelCompat.Builder(
                "sync", NotificationManagerCompat.IMPORTANCE_LOW).setName(LocalizationManager.getInstance().getString(StringIds.SYNC_TICKER)).build());
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        // Registers the shared static receiver, so registration is tied to this owner's start and
        // stop.
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(getContext());
        ProgressReceiver receiver = progressReceiver;
        instance.registerReceiver(receiver, new IntentFilter("se.lanteno.taltetro.sync.SyncService.PROGRESS"));
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        // Unregisters the receiver first, so no later broadcast can re-post the notification after
        // it is cancelled.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(progressReceiver);
        cancelNotification();
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    public final void updateProgress(long downloaded, long total) {
        if (shouldNotify(total)) {
            NotificationManager notificationManager = (NotificationManager) ContextCompat.getSystemService(getContext(), NotificationManager.class);
            if (notificationManager != null) {
                // `cancelNotification` uses the same id, so each post replaces the previous
                // notification and cancel removes it.
                notificationManager.notify(63746, INSTANCE.buildProgressNotification(downloaded, total));
            }
        }
    }

    public final void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) ContextCompat.getSystemService(getContext(), NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.cancel(63746);
        }
        // Restarting the window here means a post right after a cancel still waits more than 700
        // ms.
        lastNotifyMillis = System.currentTimeMillis();
    }

    // Throttles updates and skips small downloads
    private final boolean shouldNotify(long total) {
        // The 700 ms wait counts from the last cancelNotification or post, and each post restarts
        // it. Both comparisons are strict, so a total of exactly 524288 is skipped.
        if (System.currentTimeMillis() > lastNotifyMillis + ((long) 700) && total > ((long) 524288)) {
            lastNotifyMillis = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * Throws `IllegalStateException` when `init` has not run yet.
     */
    private final Context getContext() {
        Context appContext = context;
        if (appContext == null) {
            throw new IllegalStateException("lateinit property context has not been initialized");
        }
        return appContext;
    }

    private final Notification buildProgressNotification(long downloaded, long total) {
        LocalizationManager manager = LocalizationManager.getInstance();
        String progress = manager.getString(StringIds.SYNC_PROGRESS);
        NotificationCompat.Builder builder = getNotificationBuilder();
        // The `SYNC_PROGRESS` string is formatted with two arguments: the formatted downloaded
        // size and the formatted total size.
        String format = String.format(progress, Arrays.copyOf(new Object[]{StringUtils.formatFileSize(downloaded), StringUtils.formatFileSize(total)}, 2));
        // Percent is `downloaded * 100 / total`, truncated to an int; for example, 3,000,000 of
        // 6,000,000 gives 50. `shouldNotify` only passes totals above 524288, so `total` is never
        // zero here.
        Notification notification = builder.setContentText(format).setProgress(100, (int) (downloaded * (((double) 100) / ((double) total))), false).build();
        return notification;
    }

    private final NotificationCompat.Builder getNotificationBuilder() {
        NotificationCompat.Builder builder = notificationBuilder;
        if (builder != null) {
            return builder;
        }
        // The title is the app label from the application info; the package's launch intent, if
        // there is one, becomes the tap action as an immutable `PendingIntent`.
        String name = getContext().getString(getContext().getApplicationInfo().labelRes);
        builder = (new NotificationCompat.Builder(getContext(), "sync")).setContentTitle(name)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker(LocalizationManager.getInstance().getString(StringIds.SYNC_TICKER));
        PackageManager packageManager = getContext().getPackageManager();

        Intent intent = packageManager.getLaunchIntentForPackage(getContext().getPackageName());
        if (intent != null) {
            PendingIntent pi = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pi);
        }

        notificationBuilder = builder;
        return builder;
    }
}
