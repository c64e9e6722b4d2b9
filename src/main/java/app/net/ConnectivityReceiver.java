package app.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.SyncScheduler;
import app.util.ActivityUtils;

/**
 * Starts a sync when the device gets a network connection again. The sticky broadcast delivered
 * on registration is not a change and starts nothing.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isInitialStickyBroadcast() && ActivityUtils.isConnected(context)) {
            SyncScheduler.startSync(context);
        }
    }
}
