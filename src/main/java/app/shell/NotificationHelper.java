/*
 * Shows the message from the notification JSON in a dialog at most once per manifest entry value.
 * A SharedPreferences file keeps the last manifest entry seen, and nothing is shown while it
 * matches. Otherwise the JSON's "message" is displayed and the new entry is saved. When the JSON
 * has an "action", the positive button runs it and a negative button is added.
 */
package app.shell;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.core.LocalizationManager;
import app.core.ResourceAccess;
import app.core.StringIds;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;

/**
 * Shows the taltetro-notification.json message at most once per manifest entry value.
 */
public abstract class NotificationHelper {
    private static final String TAG = "c";

    /**
     * Show a notification dialog for the message in {@code messageSource}.
     */
    public static void showNotification(Context context, ResourceAccess messageSource) {
        if (!messageSource.isAvailable("taltetro-notification.json")) {
            return;
        }

        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("taltetro-notification.json", Context.MODE_PRIVATE);
            String lastMsgMD5 = sharedPreferences.getString("taltetro-notification.json", "");
            // The stored value is compared with the resource's current manifest entry, so only a
            // changed entry shows the message again.
            if (lastMsgMD5.equals(messageSource.readManifestEntry("taltetro-notification.json"))) {
                return;
            }

            JSONObject json = new JSONObject(messageSource.readString("taltetro-notification.json"));

            String msg = json.optString("message");
            final String actionString = json.optString("action");

            // optString returns an empty string for a missing key, so an absent message skips the
            // dialog but still goes on to record the entry, marking that version as seen.
            if (msg != null && msg.length() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("");
                builder.setMessage(msg);
                builder.setTitle(LocalizationManager.getInstance().getString(StringIds.NOTIFICATION_TITLE));
                builder.setCancelable(true);
                // Without an action, the listener is null and the positive button only dismisses
                // the dialog.
                builder.setPositiveButton(LocalizationManager.getInstance().getString(StringIds.POSITIVE_BUTTON),
                        TextUtils.isEmpty(actionString) ? null
                                : new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The whole notification JSON serves as the action definition and
                                // is run with the dialog's context.
                                new Action.ActionBuilder().fromJson(context, json, null, false).execute(context);
                            }
                        }
                );
                if (!TextUtils.isEmpty(actionString)) {
                    builder.setNegativeButton(LocalizationManager.getInstance().getString(StringIds.NEGATIVE_BUTTON), null);
                }

                builder.create().show();
            }

            // Mark message as read
            String messageHash = messageSource.readManifestEntry("taltetro-notification.json");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("taltetro-notification.json", messageHash);
            editor.commit();
        } catch (IOException e) {
            Log.e(TAG, "Could not check version of message", e);
        } catch (JSONException e) {
            Log.d(TAG, "Could not parse taltetro-notification.json " + e);
        }
    }
}
