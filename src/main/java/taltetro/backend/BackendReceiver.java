package taltetro.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.UUID;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcast receiver for parsing the response from requests to BackendService
 */
public abstract class BackendReceiver extends BroadcastReceiver {
    /**
     * A fresh UUID per instance, so each receiver gets only broadcasts sent to its own action.
     */
    private final String action;
    private boolean registered = false;

    public BackendReceiver() {
        super();
        this.action = newAction();
    }

    private static String newAction() {
        return "se.lanteno.taltetro.backend-" + UUID.randomUUID();
    }

    /**
     * Returns the local broadcast receiver action.
     * @return Returns the action used by this receiver.
     */
    public String getAction() {
        return action;
    }

    /**
     * Register this receiver on its action.
     */
    public void register(Context context) {
        // The flag makes repeated register and unregister calls no-ops.
        if (!registered) {
            LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(action));
            registered = true;
        }
    }

    /**
     * Unregisters this receiver if it is registered
     */
    public void unregister(Context context) {
        if (registered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The error extra takes precedence even when a status code and result are also present.
        if (intent.hasExtra("se.lanteno.taltetro-error")) {
            onError(intent.getStringExtra("se.lanteno.taltetro-error"));
        } else {
            // Status defaults to 0 if absent; a RAW byte[] result reads as null here.
            onSuccess(intent.getIntExtra("se.lanteno.taltetro-status_code", 0),
                    intent.getStringExtra("se.lanteno.taltetro-result"));
        }
    }

    /**
     * Request failed, bail out.
     * @param error The error
     */
    public abstract void onError(String error);

    /**
     * Request succeeded, and returned statusCode.
     * @param statusCode The status code for the result
     * @param result The result string
     */
    public abstract void onSuccess(int statusCode, String result);

}
