package se.lanteno.taltetro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.pm.PackageInfoCompat;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.core.LocalizationManager;
import app.core.ResourceAccess;
import app.core.StringIds;
import app.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Synchronous utility functions for checking for upgrades.
 *
 */
public abstract class UpgradeChecker {

    private static void showUpgradeDialog(final Activity activity, final JSONObject versionreq) {
        // Remind the user to upgrade
        String title = LocalizationManager.getInstance().expandPlaceholders(versionreq.optString("title"));
        String message = LocalizationManager.getInstance().expandPlaceholders(versionreq.optString("message"));
        String lblIgnore = LocalizationManager.getInstance().expandPlaceholders(versionreq.optString("ignorelabel"));
        String lblUpgrade = LocalizationManager.getInstance().expandPlaceholders(versionreq.optString("upgradelabel"));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the user must choose one of the buttons, and both buttons dismiss the
        // dialog.
        builder
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(lblIgnore, (dialog, which) -> dismissDialog(dialog, which))
                .setPositiveButton(lblUpgrade, (dialog, which) -> onUpgradeClicked(versionreq, activity, dialog, which))
                .show();
    }

    /**
     * Builds the action description to run for an upgrade.
     * @param versionreq The parsed version document.
     * @return An object with the action and its parameter.
     * @throws JSONException If the action object can't be built.
     */
    private static JSONObject buildUpgradeAction(JSONObject versionreq) throws JSONException {
        // Copies "action" and "parameter". When no action is given but "upgradeurl" is, it uses
        // openurl with that URL instead.
        String action = versionreq.optString("action");
        String param = versionreq.optString("parameter");
        JSONObject actobj = new JSONObject();
        if (!TextUtils.isEmpty(action)) {
            actobj.put("action", action);
        }
        if (param != null) {
            actobj.put("parameter", param);
        }

        //Old upgrade scheme support
        String upgrade = versionreq.optString("upgradeurl");
        if (TextUtils.isEmpty(action) && !TextUtils.isEmpty(upgrade)) {
            actobj.put("action" ,"openurl");
            actobj.put("parameter", upgrade);
        }
        return actobj;
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onUpgradeClicked(JSONObject versionreq, Activity activity, DialogInterface dialog, int which) {
        String upgrade = versionreq.optString("upgradeurl");
        // A market: URL opens directly with ACTION_VIEW; anything else runs the action built from
        // the version document.
        if (upgrade != null && "market".equals(Uri.parse(upgrade).getScheme())) {
            Uri uri = Uri.parse(upgrade);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(goToMarket);
        } else {
            try {
                // Build action description
                JSONObject upgradeaction = buildUpgradeAction(versionreq);
                new Action.ActionBuilder().fromJson(activity, upgradeaction, null, false).execute(activity);
            } catch (JSONException e) {
                Logger.error(e, "Can't read upgrade action");
            }
        }
        dialog.dismiss();
    }

    private static void dismissForced(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    /**
     * Checks if upgrade is needed.
     * @param activity The activity to use when checking.
     * @param versionreq The parsed version document.
     * @return If the app has an older version than specified in the version arg.
     */
    private static boolean isUpgradeNeeded(Activity activity, JSONObject versionreq) {
        // A blank "version" means no upgrade. If the installed version code can't be read, the
        // result stays true and the upgrade is treated as needed.
        String version = versionreq.optString("version");
        if (version == null || version.trim().length() == 0) {
            return false;
        }
        boolean needed = true;
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            long versionCode = PackageInfoCompat.getLongVersionCode(pi);
            needed = isVersionNewer(versionCode, version);
        } catch (Throwable t) {
            Logger.warn(t, "Failed to get version name.");
        }
        return needed;
    }

    /**
     * The stored time is when the dialog was last shown (see saveCheckTime). True means that time
     * is still within reminderperiod seconds, which suppresses the dialog. With a 43200 s period,
     * a dialog shown 3 h ago gives true and one shown 13 h ago gives false. With no stored time
     * (0) the result is false, so the first check shows the dialog.
     */
    private static boolean isReminderDue(Activity activity, int reminderperiod) {
        SharedPreferences prefs = activity.getSharedPreferences("taltetro.upgrade.last", Activity.MODE_PRIVATE);
        long nextReminderTimestamp = prefs.getLong("taltetro.upgrade.last", 0);
        return nextReminderTimestamp > System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(reminderperiod);
    }

    /**
     * Runs synchronously and may show dialogs, so call it from the main thread. A missing
     * "version-android.json" ends silently, and parse errors are only logged.
     */
    public static void checkUpgrade(Activity activity, boolean forced, Intent target) {
        Logger.info("Upgrade check initiated.");
        ResourceAccess resourceAccess = new ResourceAccess(activity);
        String versionString = null;
        try {
            versionString = resourceAccess.readString("version-android.json");
        } catch (IOException e) {
            Logger.info("No upgrade information available.");
            return;
        }
        try {
            JSONObject versionreq = new JSONObject(versionString);
            if (isUpgradeNeeded(activity, versionreq)) {
                // There is a newer version to upgrade to
                String version = versionreq.optString("version");
                if (version == null) {
                    // No way to upgrade without version info (this is the only requisite)
                    Logger.error("No version, forceupgrade failed");
                    return;
                }
                // Period in seconds; the default 12*60*60 = 43200 s is 12 hours.
                int reminderperiod = versionreq.optInt("reminderperiod", 12*60*60);
                // A forced upgrade ignores both the reminder period and the forced argument, so it
                // is started on every check.
                if (versionreq.optBoolean("forceupgrade", false)) {
                    // Forced upgrade, this shall not be dismissed or ignored by the user
                    Logger.info("forceupgrade");
                    Intent intent = new Intent(activity, ForceUpgradeActivity.class);
                    intent.putExtra("se.lanteno.taltetro.Version", version);
                    JSONObject upgradeaction = buildUpgradeAction(versionreq);
                    if (!upgradeaction.has("action")) {
                        // We must have an action
                        Logger.error("No upgradeaction, forceupgrade failed");
                        return;
                    }
                    intent.putExtra("se.lanteno.taltetro.upgradeaction", upgradeaction.toString());
                    // CLEAR_TASK replaces the existing task, so the app's earlier screens are not
                    // left behind the upgrade screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (target != null) {
                        // Notify when upgrade is done
                        intent.putExtra("se.lanteno.taltetro.UpgradedDoneIntent", target);
                    }
                    try {
                        activity.startActivity(intent);
                    } catch (RuntimeException e) {
                        Logger.error("Unable to start ForceUpgradeService");
                        // Show a simple fallback
                        showForceUpgradeFallback(activity);
                    }

                } else if (forced || !isReminderDue(activity, reminderperiod)) {
                    // Recommended upgrade will be ignored after the reminder time period
                    showUpgradeDialog(activity, versionreq);
                    saveCheckTime(activity);
                }
            }
        } catch (JSONException e) {
            Logger.warn(e, "Failed to parse upgrade document.");
        }
    }

    /**
     * Shown when the force-upgrade activity cannot be started. Closing it only dismisses the
     * dialog.
     */
    private static void showForceUpgradeFallback(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder
                .setCancelable(false)
                .setTitle(LocalizationManager.getInstance().getString(StringIds.UPGRADE_REQUIRED))
                .setMessage(LocalizationManager.getInstance().getString(StringIds.UPGRADE_REQUIRED))
                .setPositiveButton(LocalizationManager.getInstance().getString(StringIds.CLOSE), (dialog, which) -> dismissForced(dialog, which))
                .show();
    }

    private static void saveCheckTime(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("taltetro.upgrade.last", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("taltetro.upgrade.last", System.currentTimeMillis());
        // apply writes asynchronously, unlike commit.
        edit.apply();
    }

    /**
     * Compares the installed version code with the first part of an offered version.
     * @param availableVersionCode The installed version code.
     * @param offeredVersion The offered version, its first dot-separated part is the version code.
     * @return True if a newer version is available
     */
    public static boolean isVersionNewer(long availableVersionCode, String offeredVersion) {
        long offeredCode = 0;
        if (offeredVersion == null || "".equals(offeredVersion)) {
            // Our available version can't be newer than an unspecified version
            return false;
        }
        String[] vi = offeredVersion.split("\\.");
        try {
            offeredCode = Long.parseLong(vi[0]);
            return offeredCode > availableVersionCode;
        } catch (NumberFormatException e) {
            Logger.warn(e, "Failed to parse offered version code: %s", offeredVersion);
            return false;
        }
    }
}
