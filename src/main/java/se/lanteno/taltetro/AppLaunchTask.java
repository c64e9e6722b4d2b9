/*
 * Starts the app from a launch activity. In the background it bootstraps assets, refreshes
 * localization, preloads data and restarts the sync schedule. Then, on the main thread, it loads
 * the root action from root.json, dispatches it through ActionRegistry, records an app-start
 * statistic and finishes the activity. If loading or dispatching throws, the force-sync screen
 * opens instead.
 */
package se.lanteno.taltetro;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import app.core.AssetBootstrap;
import app.core.LocalizationManager;
import app.core.ResourceAccess;
import app.core.ScreenMode;
import app.core.SyncScheduler;

import app.util.ViewUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;

import se.lanteno.taltetro.statistics.StatisticsHub;

import taltetro.backend.PreloadManager;

public class AppLaunchTask extends AsyncTask<Void, Void, Void> {
    private static final String LOG_TAG = "f";

    private Activity activity;

    public AppLaunchTask(Activity activity) {
        this.activity = activity;
    }

    public static Action loadRootAction(Activity activity) throws IOException, JSONException {
        ResourceAccess resourceAccess = new ResourceAccess(activity);

        String actionData = resourceAccess.readString("root.json");

        JSONObject jsonObject = new JSONObject(actionData);

        Bundle extra = new Bundle();
        extra.putBoolean("isRoot", true);

        // The splash value is read from the top-level object before any tablet override, so it is
        // kept even when the tablet object replaces the rest.
        if (jsonObject.has("splash")) {
            extra.putString("splash", jsonObject.optString("splash"));
        }

        if (ViewUtils.isTablet(activity)) {
            JSONObject tabletJsonObject = null;

            if (jsonObject.has("tablet")) {


                tabletJsonObject = jsonObject.optJSONObject("tablet");
                Log.d(LOG_TAG, "Using tablet action: " + tabletJsonObject);
            }

            // On tablets a present tablet object replaces the whole root definition; it is not
            // merged with the top-level fields.
            if (tabletJsonObject != null) {
                jsonObject = tabletJsonObject;
            }
        }

        Action action = new Action.ActionBuilder()
                .fromJson(activity, jsonObject, null)
                .setExtra(extra)
                .build(activity);

        // Any affinity other than FULLSCREEN or MASTER becomes MASTER; the action is copied with
        // only the affinity changed.
        if (action.getAffinity() != ScreenMode.FULLSCREEN && action.getAffinity() != ScreenMode.MASTER) {
            action = new Action.ActionBuilder()
                    .copyFrom(action)
                    .setAffinityMode(ScreenMode.MASTER)
                    .build(activity);
        }

        return action;
    }

    private void openForceSyncScreen() {
        Intent forceSyncIntent = new Intent(activity, ForceSyncActivity.class);
        activity.startActivity(forceSyncIntent);
    }

    @Override
    protected Void doInBackground(Void[] params) {
        try {
            AssetBootstrap.bootstrap(activity);

            LocalizationManager.getInstance().refresh();
            PreloadManager.getInstance(activity).preloadAll();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Bootstrap fail.", e);
        }

        // Cancelling first drops any already scheduled sync before a new one starts.
        SyncScheduler.cancelSync(activity);
        SyncScheduler.startSync(activity);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        launchRoot(result);
    }

    protected void launchRoot(Void result) {
        try {
            Action launchAction = loadRootAction(activity);
            // A false result from handleRequest is ignored; only an exception leads to the
            // force-sync screen.
            ActionRegistry.getInstance().handleRequest(activity, launchAction);

            StatisticsHub.INSTANCE.recordAction("app-start", "", "");
        } catch (Exception e) {
            Logger.critical(e, "Failed to launch root action.");
            openForceSyncScreen();
        }

        // The launching activity is finished on both the success and failure paths.
        activity.finish();
    }
}
