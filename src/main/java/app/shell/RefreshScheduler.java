package app.shell;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.core.SyncScheduler;

/**
 * While started, starts a data sync whenever the last one is older than the refresh interval.
 * The age is checked at start and then once a minute.
 */
public class RefreshScheduler {

    private static final long REFRESH_INTERVAL_MS = 15 * 60 * 1000;
    private static final long CHECK_PERIOD_MS = 60 * 1000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (SyncScheduler.timeSinceLastCheck(context) >= REFRESH_INTERVAL_MS) {
                SyncScheduler.startSync(context);
            }
            handler.postDelayed(this, CHECK_PERIOD_MS);
        }
    };

    public RefreshScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Starting again restarts the checks; they never run twice.
     */
    public void startTimer() {
        handler.removeCallbacks(check);
        handler.post(check);
    }

    public void stopTimer() {
        handler.removeCallbacks(check);
    }
}
