/*
 * Moves a PagingView forward one page at a time on a background Timer and stops when the user
 * touches the pager. Each onPageUpdate first cancels any running timer, then reads "period" in
 * seconds from the config. It restarts the timer only when both the period and the page count
 * allow it. Each tick hands the page move to the UI thread.
 */
package app.paging;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AutoScroller implements CellPagerAdapter.PageUpdateListener {
    private final PagingView pagingView;
    private Timer timer;

    public AutoScroller(PagingView pagingView) {
        this.pagingView = pagingView;
        pagingView.setOnTouchListener((view, e) -> onTouch(view, e));
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // Any touch on the pager stops the automatic scrolling
    private boolean onTouch(View view, MotionEvent motionEvent) {
        stopTimer();
        // Returning false leaves the event unconsumed, so the pager still handles the swipe.
        return false;
    }
    private void startTimer(int periodMs) {
        if (timer == null) {
            timer = new Timer();
        }

        // The first tick waits one full period; for example, a "period" of 3 gives a page move
        // every 3000 ms.
        timer.schedule(new ScrollTask(timer), periodMs, periodMs);
    }

    @Override
    public void onPageUpdate(JSONObject json, int numPages) {
        stopTimer();
        // A missing "period" defaults to 5 seconds, and zero or a negative value leaves scrolling
        // off.
        int periodMs = json.optInt("period", 5) * 1000;
        if (periodMs > 0 && numPages > 1) {
            startTimer(periodMs);
        }
    }

    private class ScrollTask extends TimerTask {
        private final Timer owner;

        ScrollTask(Timer owner) {
            this.owner = owner;
        }

        private void scrollToNext() {
            pagingView.setCurrentPage(pagingView.getCurrentItem() + 1, true);
        }

        public void run() {
            if (pagingView.getContext() == null) {
                return;
            }
            // If the context is not an Activity, a tick does nothing and the timer keeps running.
            if (pagingView.getContext() instanceof Activity) {
                Activity activity = (Activity) pagingView.getContext();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    // Cancelling the owning timer stops all further ticks once the activity is
                    // finishing or destroyed.
                    owner.cancel();
                    return;
                }
                activity.runOnUiThread(() -> scrollToNext());
            }
        }
    }
}
