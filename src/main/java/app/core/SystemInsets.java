/*
 * Holds the top system window inset in a static field, saves it in preferences, and announces
 * changes with a local broadcast that TopInsetReceiver listens for. loadTopInset restores the
 * saved value at startup without saving or broadcasting. setTopInset stores, saves and broadcasts,
 * but only when the value differs.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class SystemInsets {

    public static final String ACTION_INSET_UPDATED = SystemInsets.class.getName() + ".SYSTEM_WINDOW_INSET_TOP_UPDATED";

    private static int topInset;

    private static void broadcastInsetUpdate(Context context) {

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_INSET_UPDATED));
    }

    /**
     * 0 until loadTopInset or setTopInset has run.
     */
    public static int getTopInset() {
        return topInset;
    }

    public static void loadTopInset(Context context) {

        int top = context.getSharedPreferences("persisted_system_ui", Context.MODE_PRIVATE).getInt("top_inset", 0);
        storeTopInset(top);
    }

    private static void saveTopInset(Context context, int top) {

        // apply writes asynchronously; the static field already holds the new value by then.
        context.getSharedPreferences("persisted_system_ui", Context.MODE_PRIVATE).edit().putInt("top_inset", top).apply();
    }

    public static void setTopInset(Context context, int top) {

        if (topInset == top)
            return;
        storeTopInset(top);
        saveTopInset(context, top);
        broadcastInsetUpdate(context);
    }

    private static void storeTopInset(int top) {
        topInset = top;
    }
}
