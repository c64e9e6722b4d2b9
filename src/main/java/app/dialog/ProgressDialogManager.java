/*
 * Keeps a single progress dialog on screen while any keyed request is open. showProgress records a
 * key and shows a WaitDialog tagged "progress_dialog_tag", and dismissProgress removes a key and
 * closes the dialog once none remain. While requests are active the instance listens to activity
 * lifecycle callbacks. On pause it tears the dialog down and keeps its message, and on resume it
 * rebuilds the dialog or finishes a dismiss that was deferred for lack of an activity.
 */
package app.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

import se.lanteno.taltetro.TaltetroApplication;

public class ProgressDialogManager implements Application.ActivityLifecycleCallbacks {

    private static ProgressDialogManager instance = new ProgressDialogManager();

    private WaitDialog progressDialog;
    /**
     * Maps each request key to its message; its size counts open requests, and showing again with
     * the same key replaces the entry instead of adding one.
     */
    private final Map pendingMessages = new HashMap<String, String>();
    /**
     * pendingDismiss and pendingKey hold a dismiss that could not run yet; pendingRestore and
     * pendingMessage hold a dialog torn down on pause.
     */
    private boolean pendingDismiss = false;
    private boolean pendingRestore;
    private String pendingMessage;
    private String pendingKey;

    public static ProgressDialogManager getInstance() {
        if(instance == null) {
            synchronized (ProgressDialogManager.class) {
                if(instance == null) {
                    instance = new ProgressDialogManager();
                }
            }
        }
        return instance;
    }

    private ProgressDialogManager() { }

    /**
     * For example, after show("a") and show("b"), dismiss("a") returns early with one key left,
     * and only dismiss("b") reaches the teardown.
     */
    public synchronized void dismissProgress(FragmentActivity activity, String key) {
        pendingMessages.remove(key);

        if(pendingMessages.size() > 0) {
            return;
        }

        // Clearing this stops a dialog that was torn down on pause from being rebuilt on the next
        // resume.
        pendingRestore = false;

        // With no activity the dismiss is deferred; onActivityResumed repeats it with pendingKey.
        if(activity == null) {
            pendingDismiss = true;
            pendingKey = key;
            return;
        }

        Application application = activity.getApplication();
        if (application instanceof TaltetroApplication) {

            FragmentActivity activeHost = ((TaltetroApplication) application).getActiveFragmentHost();
            // A retried dismiss falls back to the given activity when no host is active
            if(activeHost != null || !pendingDismiss)
                activity = activeHost;
            // With no host to act on, the dismiss is deferred again until a later resume.
            if (activity == null) {
                pendingDismiss = true;
                pendingKey = key;
                return;
            }

            pendingDismiss = false;
            Fragment progressDialogFragment = activity.getSupportFragmentManager().findFragmentByTag("progress_dialog_tag");

            if (progressDialogFragment != null && progressDialogFragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment)progressDialogFragment).getDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

        progressDialog = null;

        // Stops the pause and resume handling until the next first request registers again.
        application.unregisterActivityLifecycleCallbacks(this);
    }


    public synchronized void showProgress(FragmentActivity activity, String key, String s) {
        // Registers only for the first request; a deferred dismiss means the callbacks are still
        // registered, so it must not register twice.
        if(pendingMessages.size() == 0 && !pendingDismiss) {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }

        Fragment progressDialogFragment = activity.getSupportFragmentManager().findFragmentByTag("progress_dialog_tag");

        // An existing fragment is shown again if hidden; a new WaitDialog is created only when
        // none is tracked.
        if (progressDialogFragment != null && progressDialogFragment instanceof DialogFragment) {
            Dialog dialog = ((DialogFragment)progressDialogFragment).getDialog();
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } else if (progressDialog == null){
            progressDialog = WaitDialog.newInstance(s);
            progressDialog.show(activity.getSupportFragmentManager(), "progress_dialog_tag");
        }

        pendingMessages.put(key, s);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityResumed(Activity activity) {
        if(activity instanceof FragmentActivity) {
            FragmentActivity host = (FragmentActivity)activity;
            FragmentManager fm = host.getSupportFragmentManager();

            Fragment progressDialogFragment = fm.findFragmentByTag("progress_dialog_tag");
            // A rebuild happens only when no dialog fragment already exists under the tag.
            if (progressDialogFragment == null &&
                    pendingRestore) {
                progressDialog = WaitDialog.newInstance(pendingMessage);
                progressDialog.show(fm, "progress_dialog_tag");
                pendingMessage = null;
                pendingRestore = false;

            } else if(pendingDismiss) {
                // Re-enters dismissProgress with the saved key; removing that key again from the
                // map changes nothing.
                dismissProgress(host, pendingKey);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(activity instanceof FragmentActivity) {
            Fragment fragment = ((FragmentActivity)activity).getSupportFragmentManager().findFragmentByTag("progress_dialog_tag");
            // Also false when no fragment carries the tag, so pausing with no dialog leaves the
            // state untouched.
            if (fragment instanceof WaitDialog) {
                WaitDialog progressDialogFragment = (WaitDialog)fragment;
                // The message is read before dismissAllowingStateLoss() so the dialog can be rebuilt with it on resume.
                pendingMessage = progressDialogFragment.getArguments().getString("message");
                pendingRestore = true;
                progressDialogFragment.dismissAllowingStateLoss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
