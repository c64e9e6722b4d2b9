/*
 * Starts a sync run by launching the sync service directly, cancels a pending alarm aimed at the
 * same service, and reports the time since a sync was last started. The start time is kept in a
 * private preferences file whose name and key are both CHECKNOW_PREF.
 */
package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.sync.SyncResultReceiver;
import se.lanteno.taltetro.sync.SyncService;

public abstract class SyncScheduler {

    private static final String CHECKNOW_PREF = "taltetro.checknow.last";

    public static void cancelSync(Context context) {

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.cancel(syncPendingIntent(context));
    }

    public static void startSync(Context context) {

        startSync(context, null);
    }

    /**
     * The time is stored with commit before the service starts, so timeSinceLastCheck sees it at
     * once. Results come back through a receiver posting to the main thread; cb may be null.
     */
    public static void startSync(Context context, StatusCallback cb) {

        SharedPreferences prefs = context.getSharedPreferences(CHECKNOW_PREF, Context.MODE_PRIVATE);
        prefs.edit().putLong(CHECKNOW_PREF, System.currentTimeMillis()).commit();

        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra("taltetro.changereceiver", new SyncResultReceiver(new Handler(Looper.getMainLooper()), cb));
        intent.putExtra("item", "");
        context.startService(intent);
    }

    /**
     * Request code 0 and the bare service intent give the PendingIntent that cancelSync matches
     * against scheduled alarms.
     */
    private static PendingIntent syncPendingIntent(Context context) {
        Intent intent = new Intent(context, SyncService.class);

        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * With no stored time the result is the full epoch milliseconds. A clock set back before the
     * stored time gives 0. Stored 1000 and now 61000 gives 60000.
     */
    public static long timeSinceLastCheck(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(CHECKNOW_PREF, Context.MODE_PRIVATE);
        long priorCheck = prefs.getLong(CHECKNOW_PREF, 0);
        long now = System.currentTimeMillis();
        return now > priorCheck ? now - priorCheck : 0;
    }
}
