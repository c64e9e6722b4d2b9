package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells registered listeners, over a local broadcast, that the messages were loaded again for a
 * changed language. Each listener is registered under its own id.
 */
public abstract class LanguageBroadcasts {

    public static final String ACTION_LANGUAGE_CHANGED = LanguageBroadcasts.class.getName() + ".LANGUAGE_CHANGED";

    private static final Map receivers = new HashMap();

    /**
     * Registering an id again replaces its earlier receiver.
     */
    public static synchronized void register(Context context, final MessagesListener listener, final String id) {
        unregister(context, id);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onMessagesChanged(id);
            }
        };
        receivers.put(id, receiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_LANGUAGE_CHANGED));
    }

    public static synchronized void unregister(Context context, String id) {
        BroadcastReceiver receiver = (BroadcastReceiver) receivers.remove(id);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /**
     * Sends the change to every receiver registered through register.
     */
    public static void sendLanguageChanged(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_LANGUAGE_CHANGED));
    }
}
