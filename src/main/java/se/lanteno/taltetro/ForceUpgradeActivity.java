/*
 * Holds the app on an upgrade screen until its own package is replaced. onCreate fills in the
 * localized texts and wires the button to an action built from the JSON string in the launching
 * intent's upgradeaction extra. Between onResume and onPause, a receiver listens for
 * package-replaced broadcasts through LocalBroadcastManager, and the static resumed flag is true.
 * When the replaced package matches this app, the receiver starts the optional done intent carried
 * by the launching intent and then finishes.
 */
package se.lanteno.taltetro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.LayoutIds;
import app.core.LocalizationManager;
import app.core.StringIds;
import app.core.ViewIds;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ForceUpgradeActivity extends Activity {

    private static final String logTag = ForceUpgradeActivity.class.getSimpleName();

    static String getLogTag() {
        return logTag;
    }

    private ProgressBar progressBar;
    private TextView titleText;
    private TextView messageText;
    private TextView detailText;
    private TextView appNameText;
    private String version;
    /**
     * Static, so it tracks whether any instance is between onResume and onPause. It is set true
     * after the receiver is registered and false before it is unregistered.
     */
    protected static boolean resumed;
    private Button upgradeButton;

    private IntentFilter createUpgradeFilter() {
        IntentFilter filters = new IntentFilter();
        filters.addAction(Intent.ACTION_PACKAGE_REPLACED);
        return filters;
    }

    /**
     * Compares this app's package name with the string form of the broadcast's data URI, and moves
     * on to the next screen only on a match. If the UpgradedDoneIntent extra is missing, the
     * screen just closes. If the done intent has no matching activity, the error is logged instead
     * of crashing, and the screen still closes.
     */
    private BroadcastReceiver packageReplacedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                Uri packageName = intent.getData();
                if (ForceUpgradeActivity.this.getPackageName().equals(packageName.toString())) {
                    // The package was replaced
                    Intent doneIntent = ForceUpgradeActivity.this.getIntent().getParcelableExtra("se.lanteno.taltetro.UpgradedDoneIntent");
                    if (doneIntent != null) {
                        try {
                            startActivity(doneIntent);
                        } catch (ActivityNotFoundException e) {
                            Log.e(getLogTag(), "Could not start activity from intent: " + e.getMessage(), e);
                        }
                    }
                    ForceUpgradeActivity.this.finish();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.forceUpgrade);

        upgradeButton = (Button) findViewById(ViewIds.upgradeButton);
        progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
        titleText = (TextView) findViewById(ViewIds.titleText);
        messageText = (TextView) findViewById(ViewIds.messageText);
        detailText = (TextView) findViewById(ViewIds.detailText);
        appNameText = (TextView) findViewById(ViewIds.appNameText);
        upgradeButton.setText(LocalizationManager.getInstance().getString(StringIds.upgradeButtonLabel));
        messageText.setText(LocalizationManager.getInstance().getString(StringIds.upgradeMessage));
        detailText.setText(LocalizationManager.getInstance().getString(StringIds.upgradeDetail));
        appNameText.setText(getApplicationInfo().loadLabel(getPackageManager()));

        final Intent intent = this.getIntent();
        this.version = intent.getStringExtra("se.lanteno.taltetro.Version");


        // Read once here and captured by the click listener, so each tap parses the same JSON
        // again. A malformed string ends in a logged JSONException, and the tap does nothing.
        final String upgradeAction = intent.getStringExtra("se.lanteno.taltetro.upgradeaction");
        upgradeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    JSONObject actionJson = new JSONObject(upgradeAction);
                    Action action = new Action.ActionBuilder().fromJson(ForceUpgradeActivity.this.getBaseContext(), actionJson, null, false).build(ForceUpgradeActivity.this.getBaseContext());
                    action.execute(ForceUpgradeActivity.this.getBaseContext());
                } catch (JSONException e) {
                    Log.e(logTag, "Could not read upgradeaction", e);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.packageReplacedReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits listening to the time the screen is
        // in the foreground. A replacement broadcast that arrives while the screen is hidden is
        // not seen by this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.packageReplacedReceiver, this.createUpgradeFilter());
        resumed = true;
    }
}
