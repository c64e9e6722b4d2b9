package app.sync;

import app.core.StatusCallback;

import se.lanteno.taltetro.sync.SyncNotifier;

/**
 * Decorator that clears the notification on completion or error. It will also forward the result to a delegate if present.
 */
public final class ForwardingResultListener implements StatusCallback {

    private final StatusCallback delegate;

    public ForwardingResultListener(StatusCallback callback) {
        this.delegate = callback;
    }

    @Override
    public void onStatus(int code, String id) {

        // The delegate runs first. The notification is cancelled even when there is no delegate.
        if (this.delegate != null) {
            this.delegate.onStatus(code, id);
        }

        // always clear the notification
        SyncNotifier.INSTANCE.cancelNotification();

    }

}
