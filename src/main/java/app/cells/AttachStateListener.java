/*
 * Ties a Startable's lifecycle to a view's window attachment: it is started when the view is
 * attached, including at registration if it is already attached, and stopped when the view is
 * detached.
 */
package app.cells;

import android.view.View;

import app.event.bus.Startable;

public class AttachStateListener implements View.OnAttachStateChangeListener {

    private final Startable lifecycle;

    public AttachStateListener(Startable starter) {
        lifecycle = starter;
    }

    /**
     * Registers this listener on the view. The view may already be attached, in which case no
     * attach callback will come until it is re-attached, so start() is called here.
     */
    public void attach(View target) {
        target.addOnAttachStateChangeListener(this);
        // If view is already attached, start
        if (target.getWindowToken() != null) {
            lifecycle.start();
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        lifecycle.start();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        lifecycle.stop();
    }
}
