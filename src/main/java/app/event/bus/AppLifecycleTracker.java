/*
 * Turns app background and foreground transitions into application-scope sticky events on the
 * "event:application/state" topic, with the values "background" or "foreground". Going to
 * background is delayed by 700 ms on the main looper. A call to onForeground inside that window
 * cancels the transition and posts nothing, so a brief switch away and back produces no events.
 */
package app.event.bus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import timber.log.Timber;

public class AppLifecycleTracker {
    private static final AppLifecycleTracker INSTANCE = new AppLifecycleTracker();
    private Handler handler;

    private AppLifecycleTracker() {
    }

    public static AppLifecycleTracker getInstance() {
        return INSTANCE;
    }

    private void onBackgrounded(Context context) {
        EventBusManager.Companion.postEvent(context, new Event(EventScope.APPLICATION, "event:application/state", "background", true));
        // Clearing the handler makes the next onForeground post a foreground event rather than
        // only cancel.
        this.handler = null;
        Timber.d("Entered background");
    }

    public void scheduleBackground(Context context) {
        this.handler = new Handler(Looper.getMainLooper());
        this.handler.postDelayed(() -> {
            AppLifecycleTracker.this.onBackgrounded(context);
        }, 700);
    }

    public void onForeground(Context context) {
        Handler handler = this.handler;
        // A pending background transition is cancelled instead of reporting foreground.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        } else {
            EventBusManager.Companion.postEvent(context, new Event(EventScope.APPLICATION, "event:application/state", "foreground", true));
            Timber.d("Entered foreground");
        }
    }
}
