/*
 * Reports whether the device has an activity able to handle a phone call, web page, maps link,
 * email or SMS. Each check builds a sample intent and asks the package manager for matching
 * activities. Nothing is launched; only resolution is checked.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class IntentAvailability {

    /**
     * True when at least one activity resolves for the action with the parsed URL as its data.
     */
    private static boolean canHandle(Context context, String action, String url) {
        Intent intent = new Intent(action);
        intent.setData(Uri.parse(url));

        return (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0);
    }

    public static boolean canCall(Context context) {
        return canHandle(context, Intent.ACTION_CALL, "tel:5551231234");
    }

    public static boolean canOpenBrowser(Context context) {
        return canHandle(context, Intent.ACTION_VIEW, "http://www.site.example");
    }

    public static boolean canOpenMaps(Context context) {
        return canHandle(context, Intent.ACTION_VIEW, "http://maps.google.com/maps?daddr=0,0");
    }

    /**
     * Matches on a generic MIME type rather than on data, so any app accepting ACTION_SEND of
     * arbitrary content counts, not only email apps.
     */
    public static boolean canSendEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "name@example.com" });

        return (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0);
    }

    public static boolean canSendSms(Context context) {
        return canHandle(context, Intent.ACTION_VIEW, "sms:");
    }
}
