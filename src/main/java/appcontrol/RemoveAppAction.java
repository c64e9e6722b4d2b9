/*
 * Handles the "remove-app" action by starting a background task that deletes the stored files of
 * the application named in the action's parameter. The task loads the configuration off the main
 * thread and leaves the active application untouched. It then recursively deletes the app
 * directory and returns the app identifier, or null when nothing was removed. On the main thread,
 * that result drives a second step that removes the app through AppDirectories and deletes its
 * files directory.
 */
package appcontrol;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.util.SetUtils;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import app.core.AppConfig;

import app.action.AbstractActionHandler;

import se.lanteno.taltetro.Action;

import app.storage.AppDirectories;

/**
 * Provides an {@link AbstractActionHandler} implementation for handling action parameterized with
 * an application identifier for removal.
 */
public class RemoveAppAction extends AbstractActionHandler {

    private static final String tag = "a";

    @Override
    public Set getHandledActions() {
        // This handler reacts only to the "remove-app" action name.
        return SetUtils.setOf(new String[]{"remove-app"});
    }

    @Override
    protected boolean perform(final Context context, Action action) {
        // removes application parameterized
        String app = action.getParameter();
        AsyncTask task = new RemoveAppTask(context);
        // The thread-pool executor lets the removal run alongside other AsyncTasks instead of
        // queuing behind them. True is returned at once, without waiting for the removal.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{app});
        return true;
    }

    /**
     * Deletion is depth-first because File.delete only removes empty directories. For a plain
     * file, list() returns null, so the loop is skipped and the file itself is deleted.
     */
    private static void deleteRecursively(File directory) {
        if (directory == null) {
            return;
        }

        String[] files = directory.list();
        if (files != null) {
            for (String filename : files) {
                File file = new File(directory, filename);
                deleteRecursively(file);
            }
        }

        directory.delete();
    }

    /**
     * Removes the stored files of an application unless it is the active one.
     */
    private static class RemoveAppTask extends AsyncTask {

        private final Context context;

        RemoveAppTask(Context context) {
            this.context = context;
        }

        /**
         * Only the first identifier is used, and an empty argument list yields null.
         */
        protected String removeAppDirectory(String... apps) {
            if (apps.length == 0) {
                return null;
            }

            String app = apps[0];
            AppConfig config;
            try {
                config = AppConfig.load(context);
            } catch (IOException e) {
                Log.e(tag, "Could not read application configuration", e);
                return null;
            }

            // the active application is kept
            if (config.getApp().equals(app)) {
                return null;
            }

            deleteRecursively(AppDirectories.getAppDirectory(context, app));
            return app;
        }

        /**
         * A null app means the background step bailed out, for example on a config read failure or
         * because the app is the active one, so no further data is touched.
         */
        protected void removeAppData(String app) {
            if (app == null) {
                return;
            }

            AppDirectories.removeApp(context, app);
            deleteRecursively(AppDirectories.getAppFilesDirectory(context, app));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return removeAppDirectory((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            removeAppData((String) result);
        }
    }

}
