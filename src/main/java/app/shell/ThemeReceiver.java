/*
 * Local broadcast channel for theme changes. broadcastUpdate sends an intent whose action is this
 * class's name. Each registered receiver forwards that intent to its ThemeListener. attach creates
 * and registers a receiver in one call.
 */
package app.shell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ThemeReceiver extends BroadcastReceiver {

    private static final String TAG = "h";

    public interface ThemeListener {
        public void onThemeChanged();
    }

    /**
     * Guards register and unregister, so repeated calls are no-ops instead of double registrations
     * or unregistering an unknown receiver.
     */
    private boolean registered;

    private ThemeListener listener;

    public ThemeReceiver(ThemeListener listener) {
        this.listener = listener;
    }

    public static ThemeReceiver attach(Context c, ThemeListener listener) {
        ThemeReceiver r = new ThemeReceiver(listener);
        r.register(c);
        return r;
    }

    public static void broadcastUpdate(Context c) {
        Intent intent = new Intent(ThemeReceiver.class.getName());
        LocalBroadcastManager.getInstance(c).sendBroadcast(intent);
        Log.i(TAG, "Theme updated!");
    }

    public void register(Context c) {
        if (!registered) {
            registered = true;
            LocalBroadcastManager.getInstance(c).registerReceiver(this, new IntentFilter(ThemeReceiver.class.getName()));
        }
    }

    public void unregister(Context c) {
        if (registered) {
            registered = false;
            LocalBroadcastManager.getInstance(c).unregisterReceiver(this);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver built with a null listener still receives broadcasts but ignores them.
        if (listener != null) {
            listener.onThemeChanged();
        }
    }


}
