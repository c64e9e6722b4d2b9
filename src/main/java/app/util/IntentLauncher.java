package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class IntentLauncher {

    /**
     * Starts an activity for the action and data; outside an activity it starts in a new task.
     * Throws ActivityNotFoundException when nothing handles the intent.
     */
    public static void launchIntent(Context context, String action, Uri data) {
        Intent intent = new Intent(action, data);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
