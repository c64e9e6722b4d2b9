package appcontrol;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.WaitDialog;

import app.storage.AppDirectories;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import app.core.AssetBootstrap;
import app.core.AppConfig;
import app.core.OkHttpProvider;
import app.core.StatusCallback;
import app.core.StringIds;
import app.core.SyncScheduler;

import app.sync.GroupRegistry;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Provides a {@link AsyncTask} responsible for performing the backup and switch
 * of applications.
 * 
 * <p>This consists of activities such as creating an application specific backup and switching
 * between multiple configurations. It involves some heavy interaction with the local data store 
 * as well as an initiating synchronization to retrieve the remote data.</p>
 */
public class SwitchAppTask extends AsyncTask implements StatusCallback {

    /**
     * Action names are derived from the class name, e.g.
     * "appcontrol.SwitchAppTask.SWITCH_STARTED".
     */
    public static final String SWITCH_STARTED_ACTION = SwitchAppTask.class.getName() + ".SWITCH_STARTED";

    public static final String SWITCH_FINISHED_ACTION = SwitchAppTask.class.getName() + ".SWITCH_FINISHED";

    private final Context appContext;
    private final String appId;

    /**
     * Set only by restoreAppData. It decides whether SWITCH_FINISHED is sent right after the
     * switch or only once the sync reports back.
     */
    private boolean appDirMissing = false;

    /**
     * Constructs a new async task which switches to a different context/application 
     * 
     * @param appId to switch to
     * @param context to use for switching and accessing resources
     */
    public SwitchAppTask(String appId, Context context) {
        // store the application context to avoid possible halting activities
        this.appContext = context.getApplicationContext();
        this.appId = appId;
    }

    private String buildSwitchUrl(AppConfig config) {
        Uri u = Uri.parse(config.getBaseUrl());
        StringBuilder url = new StringBuilder();
        url.append("event-switch://?");
        url.append("username=" + Uri.encode(config.getUsername()) + "&");
        url.append("password=" + Uri.encode(config.getPassword()) + "&");
        url.append("group=" + Uri.encode(config.getGroup()) + "&");
        url.append("app=" + Uri.encode(appId) + "&");
        url.append("hostname=" + Uri.encode(u.getHost()) + "&");
        url.append("backenduser=" + Uri.encode(config.getBackendUser()) + "&");
        url.append("backendpassword=" + Uri.encode(config.getBackendPassword()));
        return url.toString();
    }

    private void finishSwitch() {
        // After the finish broadcast, groups are told that root.json changed and that nothing was
        // removed.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(SWITCH_FINISHED_ACTION));

        String[] changedFiles = new String[] {"root.json"};
        String[] removedFiles = new String[] {};
        GroupRegistry.broadcastChanges(appContext, changedFiles, removedFiles);
    }

    private void dismissDialog() {
        if (appContext instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) appContext;
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("dialog");
            if (f != null && f instanceof DialogFragment) {
                DialogFragment dialogFragment = (DialogFragment) f;
                Dialog dialog = dialogFragment.getDialog();
                dialog.dismiss();
            }
        }
    }

    private boolean checkRemoteData(AppConfig current) {
        if (current.getApp().equals(appId)) {
            // no need to download the same data we already have
            return false;
        }

        // For example, base "<base>", group "g" and app "a" give
        // "<base>/rest/groups/g/apps/a/data".
        String url = current.getBaseUrl() + "/rest/groups/" + current.getGroup() + "/apps/" + appId + "/data";
        try {
            Request request = new Request.Builder().url(url)
                    .header("Accept", "application/json").header("Authorization", current.getSignature())
                    .header("X-Installation-Identifier", current.getInstallationId()).build();
            // Request failures are logged and reported as false, so files are moved only after
            // this check passes.
            try (Response response = OkHttpProvider.getClient(appContext).newCall(request).execute()) {
                return response.isSuccessful();
            }
        } catch (MalformedURLException e) {
            timber.log.Timber.e(e, "Could not create url for new app");
        } catch (IOException e) {
            timber.log.Timber.e(e, "Could not open connection");
        }
        return false;
    }

    /**
     * Backs up the active app by moving the live data directory's contents into that app's own
     * directory.
     */
    private void prepareAppDirectory(AppConfig current) {
        // remove app directory which is to be backed to start from a clean state
        AppDirectories.resetAppDirectory(appContext, current.getApp());
        File newAppDirectory = AppDirectories.getAppDirectory(appContext, current.getApp());
        File oldAppDirectory = AssetBootstrap.getDataDir(appContext);

        // check existence of newAppDirectory
        if (!newAppDirectory.exists()) {
            boolean created = newAppDirectory.mkdirs();
            if (!created) {
                timber.log.Timber.e("Could not create directory");
            }

        }

        moveFiles(newAppDirectory, oldAppDirectory);
    }

    /**
     * Moves all files from one directory to another.
     * 
     * @param targetDir new target for files
     * @param sourceDir source directory
     */
    private void moveFiles(File targetDir, File sourceDir) {
        // The target's direct children are cleared first so it holds only the moved files.
        // Per-file failures are only logged, so a partial move still continues.
        if (targetDir.exists()) {
            // clear application directory
            String[] files = targetDir.list();
            for (String filename : files) {
                File file = new File(targetDir, filename);
                // do not worry about it failing here
                file.delete();
            }
        } else {
            boolean mkdirs = targetDir.mkdirs();
            if (!mkdirs) {
                timber.log.Timber.e("Could not create directory");
            }
        }

        // move files to be backed to app-folder
        String[] files = sourceDir.list();
        for (String filename : files) {
            File file = new File(sourceDir, filename);
            File destination = new File(targetDir, filename);
            boolean rename = file.renameTo(destination);
            if (!rename) {
                timber.log.Timber.e("Renaming file failed");
            }
        }
    }

    /**
     * Moves the target app's backup into the live data directory. Without a backup, the switch
     * relies on the sync to supply the data.
     */
    private void restoreAppData() {
        File appDir = AppDirectories.getAppDirectory(appContext, appId);
        AppDirectories.resetAppDirectory(appContext, appId);
        if (appDir.exists()) {
            File oldAppDirectory = AssetBootstrap.getDataDir(appContext);
            moveFiles(oldAppDirectory, appDir);
        } else {
            // could not find a backed up version of that application
            appDirMissing = true;
        }
    }

    private void showProgressDialog() {
        if (appContext instanceof FragmentActivity) {
            String message = appContext.getString(StringIds.SWITCHING_APP);
            WaitDialog wait = WaitDialog.newInstance(message);

            FragmentActivity activity = (FragmentActivity) appContext;
            wait.show(activity.getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onStatus(int status, String message) {
        // sync is over, hide dialog
        dismissDialog();
        // With no backup, SWITCH_FINISHED is held back until the sync ends, because the data only
        // arrives with it.
        if (appDirMissing) {
            // if there is no data need to inform system.
            finishSwitch();
        }
    }

    /**
     * Tries to perform an application switch.
     * 
     * @param params nothing
     * @return true if the switch succeeded, false otherwise
     */
    protected Boolean performSwitch(Void... params) {
        AppConfig current;
        try {
            current = AppConfig.load(appContext);
        } catch (IOException e) {
            timber.log.Timber.e(e, "Could not read application configuration");
            dismissDialog();
            return Boolean.FALSE;
        }

        try {
            // The remote check runs before any file is touched, and SWITCH_STARTED is sent only
            // after it passes.
            if (!checkRemoteData(current)) {
                return Boolean.FALSE;
            }

            LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(SWITCH_STARTED_ACTION));

            // The current app must be backed up before the target is restored, because both use
            // the same live data directory; reversing the order would overwrite it.
            prepareAppDirectory(current);
            restoreAppData();

            String switchUrl = buildSwitchUrl(current);
            // The new configuration is stored last, so a failure earlier leaves the old app
            // configured. An IOException from storing also yields false.
            AppConfig.storeFromUri(appContext, switchUrl);
            return Boolean.TRUE;
        } catch (IOException e) {
            timber.log.Timber.e(e, "Could not switch app");
            File dataDir = AssetBootstrap.getDataDir(appContext);
            moveFiles(AppDirectories.getAppDirectory(appContext, appId), dataDir);
            moveFiles(dataDir, AppDirectories.getAppDirectory(appContext, current.getApp()));
            return Boolean.FALSE;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return performSwitch((Void[]) params);
    }

    /**
     * Finish an app switch and decide a proper task to do when the switch is complete.
     * 
     * @param success if the switch was successful
     */
    protected void handleResult(Boolean success) {
        // On success, a sync always starts. The finish broadcast comes here when a backup was
        // restored, or from onStatus otherwise.
        if (success) {
            if (!appDirMissing) {
                finishSwitch();
            }
            SyncScheduler.startSync(appContext, this);
        } else {
            dismissDialog();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        showProgressDialog();
    }

}
