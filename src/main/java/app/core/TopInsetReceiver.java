/*
 * Forwards local inset-update broadcasts from SystemInsets to a listener, with register and
 * unregister guarded by a flag.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class TopInsetReceiver extends BroadcastReceiver {

    public interface InsetsListener {
        void onInsetsChanged();
    }

    private final InsetsListener listener;
    /**
     * Makes repeated register calls, or unregister without register, into no-ops, so a broadcast
     * is never delivered twice.
     */
    private boolean registered = false;

    public TopInsetReceiver(InsetsListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {

        if (registered == false) {
            LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(SystemInsets.ACTION_INSET_UPDATED));
            registered = true;
        }
    }

    public void unregister(Context context) {

        if (registered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        listener.onInsetsChanged();
    }
}
