package app.binding;

import android.view.View;

import app.event.bus.Startable;

/**
 * Base of the view bindings: holds the bound view and the sender id its value events carry.
 * start() begins listening to the view and stop() ends it.
 */
public abstract class Settings implements Startable {

    protected final View view;

    private final int senderId;

    public Settings(View view, int senderId) {
        this.view = view;
        this.senderId = senderId;
    }

    public int getSenderId() {
        return senderId;
    }
}
