/*
 * Shows a localized loading message while a sync runs, then acts on the sync's status report.
 * onCreate starts the sync with this activity as its StatusCallback, so onStatus is the only way
 * forward. A finished sync relaunches the app's launch activity with a reload marker. Any other
 * status wipes stored preferences, shows a toast and closes the screen.
 */
package se.lanteno.taltetro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppConfig;
import app.core.LayoutIds;
import app.core.LocalizationManager;
import app.core.StatusCallback;
import app.core.StringIds;
import app.core.SyncScheduler;
import app.core.ViewIds;

public class ForceSyncActivity extends AppCompatActivity implements StatusCallback {

    private static final String logTag = ForceSyncActivity.class.getSimpleName();

    /**
     * Builds the app's own launch intent. The RELOAD category makes LauncherActivity start a fresh
     * launch even when it is not the task root. CLEAR_TOP removes activities that sit above the
     * target in the task.
     */
    private void restartApp() {
        //start home activity
        Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.addCategory("se.lanteno.taltetro.category.RELOAD");
        startActivity(launchIntent);
        finish();
    }

    @Override
    public void onStatus(int state, String msg) {
        // states 0 and 1 both count as a finished sync
        if (state == 0 || state == 1) {
            Log.d(logTag, "Sync completed, restarting.");
            restartApp();
        }
        else {
            Log.d(logTag, "Sync failed");
            // Any other state, for example 2, counts as a failure, so the stored preferences are
            // erased before this screen closes.
            AppConfig.clearPreferences(this);
            //Show to user
            Toast toast = Toast.makeText(this, "Failed to load application", Toast.LENGTH_LONG);
            toast.show();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.forceSync);
        TextView loadingTextView = (TextView) findViewById(ViewIds.loadingText);
        loadingTextView.setText(LocalizationManager.getInstance().getString(StringIds.forceSyncMessage));
        SyncScheduler.startSync(this, this);
    }

}
