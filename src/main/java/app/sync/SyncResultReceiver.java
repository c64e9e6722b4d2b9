/*
 * Carries a status callback inside SyncService intents and delivers one result back to it.
 * createItemIntent and createItemsIntent put a new receiver into the intent alongside the
 * requested name or names. The service side later calls deliverResult with that intent, which
 * sends the status and the "item" extra through the receiver. Each result goes through
 * ForwardingResultListener, so the sync notification is cleared even when there is no callback.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.Set;

import app.core.StatusCallback;

import se.lanteno.taltetro.sync.SyncService;

/**
 * Receives sync results and forwards them to a status callback.
 */
public final class SyncResultReceiver extends ResultReceiver {

    private StatusCallback listener;

    public SyncResultReceiver(Handler handler, StatusCallback listener) {
        super(handler);
        // Always wrapped, even around a null callback, so the notification is still cancelled.
        this.listener = new ForwardingResultListener(listener);
    }

    public static Intent createItemIntent(Context context, String item, StatusCallback listener) {
        // new Handler() binds to the calling thread's Looper, so results run on that thread;
        // calling this from a thread without a Looper throws.
        SyncResultReceiver cr = new SyncResultReceiver(new Handler(), listener);
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra("taltetro.changereceiver", cr);
        intent.putExtra("item", item);
        return intent;
    }

    public static Intent createItemsIntent(Context context, Set<String> items, StatusCallback listener) {
        SyncResultReceiver cr = new SyncResultReceiver(new Handler(), listener);
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra("taltetro.changereceiver", cr);
        intent.putExtra("items", items.toArray(new String[items.size()]));
        return intent;
    }

    /**
     * Deliver a result through the receiver included in the specific intent.
     *
     * @param status status code to deliver
     * @param intent intent that was previously created by {@link #createItemIntent}
     */
    public static void deliverResult(int status, Intent intent) {
        ResultReceiver r = intent.getParcelableExtra("taltetro.changereceiver");
        if (r != null) {
            Bundle b = new Bundle();
            // Only the single "item" extra is forwarded; for an intent from createItemsIntent it
            // is null.
            b.putString("item", intent.getStringExtra("item"));
            r.send(status, b);
        }
    }

    @Override
    protected void onReceiveResult(int status, Bundle data) {

        // A null bundle still reports the status, with a null item.
        String item = data != null ? data.getString("item") : null;

        if (this.listener != null) {
            this.listener.onStatus(status, item);
        }

        // Clearing the listener makes the callback fire at most once, so later results are
        // dropped.
        this.listener = null;
    }
}
