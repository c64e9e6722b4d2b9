package taltetro.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.UUID;

public abstract class ResponseReceiver extends BroadcastReceiver {

    /**
     * Guards register and unregister so that repeated calls do nothing.
     */
    private boolean registered = false;
    private final String action;

    public ResponseReceiver() {
        // Each receiver gets its own action string, "se.lanteno.taltetro.backend-" plus a random UUID. A
        // task must be built with getAction() for its intents to match this filter.
        action = newAction();
    }

    private static String newAction() {
        return "se.lanteno.taltetro.backend-" + UUID.randomUUID();
    }

    public String getAction() {
        return action;
    }

    /**
     * Register the receiver, to have the Receiver receive intents.
     * The Receiver can only be registered ONCE!
     */
    public void register(Context context) {
        if (!registered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(action));
            registered = true;
        }
    }

    /**
     * Unregister the receiver, to have the Receiver no longer receive intents.
     * The Receiver can only be registered ONCE!
     */
    public void unregister(Context context) {
        if (registered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the error extra decides which callback runs.
        if (intent.hasExtra("se.lanteno.taltetro-error")) {
            onError(intent.getStringExtra("se.lanteno.taltetro-error"));
        } else {
            // Without an error extra, onSuccess is always called. That includes the 408 timeout
            // intent, whose result is null. A missing status reads as 0.
            onSuccess(intent.getIntExtra("se.lanteno.taltetro-status_code", 0),
                    intent.getByteArrayExtra("se.lanteno.taltetro-result"));
        }
    }

    /**
     * This method will be called if the request was successfully made. Note that this does not guarantee that the
     * backend handled the request successfully; check the status code.
     *
     * @param statusCode the status code of the response from the backend server
     * @param result     the byte content of the response
     */
    public abstract void onSuccess(int statusCode, byte[] result);

    /**
     * This method will be called if the request was <b>not</b> successfully made.
     *
     * @param error string containing failure information
     */
    public abstract void onError(String error);
}
