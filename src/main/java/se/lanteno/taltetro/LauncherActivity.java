/*
 * Entry point that records a notification-open statistic, then either starts the app launch
 * sequence behind a held splash screen or closes itself. A fresh launch happens when this activity
 * is the task root. It also happens when the intent is not a plain launcher tap: it carries the
 * RELOAD category, lacks the launcher category or the MAIN action, or has CLEAR_TASK set.
 */
package se.lanteno.taltetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import se.lanteno.taltetro.statistics.StatisticsHub;

import app.logging.Logger;
import androidx.core.splashscreen.SplashScreen;

public class LauncherActivity extends Activity {
    /**
     * @see Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, as the splash screen library requires.
        SplashScreen helper = SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (intent.getBooleanExtra("se.lanteno.taltetro.OPENFROMNOTIFICATION", false)) {
            String id = intent.getStringExtra("se.lanteno.taltetro.PUSH_NOTIFICATION_ID");
            StatisticsHub.INSTANCE.recordAction("push-opened", id, "");
        }

        AppLaunchTask launch = null;

        if (isTaskRoot()) {
            helper.setKeepOnScreenCondition(LauncherActivity::alwaysTrue);
            launch = new AppLaunchTask(this);
        }
        else {
            String action = intent.getAction();
            boolean intentHasReloadCategory = intent.hasCategory("se.lanteno.taltetro.category.RELOAD");
            boolean intentHasLauncherCategory = intent.hasCategory(Intent.CATEGORY_LAUNCHER);
            boolean main = action != null && action.equals(Intent.ACTION_MAIN);

            // For example, the restart from ForceSyncActivity adds RELOAD, so it relaunches. A
            // plain MAIN/LAUNCHER tap that lands on an existing task takes the else branch and
            // just finishes.
            if (intentHasReloadCategory || !intentHasLauncherCategory || !main || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                helper.setKeepOnScreenCondition(LauncherActivity::alwaysTrue);
                launch = new AppLaunchTask(this);
            }
            else {
                Logger.log("Main Activity is not the root.  Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }
        launch.execute();
    }

    private static boolean alwaysTrue() {
        return true;
    }


}
