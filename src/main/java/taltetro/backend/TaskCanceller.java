/*
 * Arms a one-shot timeout that cancels a request task still running at that point and tells the
 * task that it timed out.
 */
package taltetro.backend;

import android.os.AsyncTask;
import android.os.Handler;

import taltetro.backend.BackendRequestTask.ServiceRequest;

public class TaskCanceller {

    private BackendRequestTask task;
    private ServiceRequest asyncRequest;

    public TaskCanceller(BackendRequestTask t) {
        task = t;
    }

    public TaskCanceller(ServiceRequest t) {
        asyncRequest = t;
    }

    public void scheduleCancel(int cancelTime) {
        if(cancelTime <= 0) {
           return;
        }
        // The Handler binds to the Looper of the calling thread, so scheduleCancel must run on a
        // thread that has one.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(false);
                    task.sendTimeout();
                }
                if(asyncRequest != null && asyncRequest.getStatus() != AsyncTask.Status.FINISHED) {
                    asyncRequest.cancel(false);
                    asyncRequest.handleTimeout();
                }
            }
        };
        // cancelTime is in seconds, so 30 posts the check after 30000 ms; cancel(false) lets
        // running background work finish instead of interrupting it.
        handler.postDelayed(runnable, cancelTime * 1000);
    }

}
