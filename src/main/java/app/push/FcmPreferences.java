/*
 * Stores FCM state in one private SharedPreferences file: the token, the server "registered" flag,
 * whether the server registration was checked, and a notification id. It also turns Firebase
 * Messaging auto-init on when a real google_app_id is built in. It combines the stored registered
 * flag with the "registerpush" setting of root.json to decide whether push registration is wanted.
 */
package app.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import app.core.ResourceAccess;

import resources.AppStrings;

import app.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every value lives in the "taltetro.fcm.preferences" file. apply() updates memory at once and
 * writes to disk in the background.
 */
public abstract class FcmPreferences {

    /**
     * Used by setToken for empty tokens, so getToken then returns null.
     */
    private static void clearToken(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("taltetro.fcm.preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove("token");
        editor.apply();
    }

    /**
     * False until setRegistrationChecked(true) runs, which CheckRegistrationTask does after a
     * definite server answer.
     */
    public static boolean isRegistrationChecked(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("taltetro.fcm.preferences", Context.MODE_PRIVATE);
        return prefs.getBoolean("didCheckServerRegistration", false);
    }

    public static String getToken(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("taltetro.fcm.preferences", Context.MODE_PRIVATE);
        return prefs.getString("token", null);
    }

    /**
     * If the string resource still holds the placeholder "OVERRIDE ME", no Firebase app id was
     * supplied, so auto-init stays off and this returns false. Otherwise auto-init is turned on
     * and it returns true.
     */
    public static boolean enableMessaging(Context context) {
        String googleAppId = context.getString(AppStrings.googleAppId);
        if ("OVERRIDE ME".equals(googleAppId)) {
            Logger.info("=============================================================");
            Logger.info("| Your app has been built with push support,");
            Logger.info("| but no google_app_id could be found.");
            Logger.info("| You need to override google_app_id in order to enable FCM.");
            Logger.info("=============================================================");
            return false;
        } else {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            return true;
        }
    }

    /**
     * Reports the Firebase auto-init flag that enableMessaging sets.
     */
    public static boolean isMessagingEnabled() {
        return FirebaseMessaging.getInstance().isAutoInitEnabled();
    }

    /**
     * Returns null when root.json cannot be read or parsed. Otherwise a stored TRUE gives true and
     * a stored FALSE gives false; with nothing stored, registerpush decides. For example,
     * registered null with registerpush true gives true, registered FALSE with registerpush true
     * gives false, and registered null with registerpush false gives false.
     */
    public static Boolean isRegistrationEnabled(Context context) {
        Boolean registerPushFromRoot = readRegisterPushConfig(context);
        if (registerPushFromRoot == null) {
            return null;
        }
        Boolean registered = FcmPreferences.getRegistered(context);
        return Boolean.TRUE.equals(registered) || Boolean.TRUE.equals(registerPushFromRoot) && !Boolean.FALSE.equals(FcmPreferences.getRegistered(context));
    }

    /**
     * Defaults to 1 when no id has been stored.
     */
    public static int getNotificationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("taltetro.fcm.preferences", Context.MODE_PRIVATE);
        return prefs.getInt("notificationId", 1);
    }

    public static void setRegistrationChecked(Context context, boolean checked) {
        final SharedPreferences prefs = context.getSharedPreferences("taltetro.fcm.preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("didCheckServerRegistration", checked);
        editor.apply();
    }

    public static void setNotificationId(Context context, int id) {
        final SharedPreferences prefs = context.getSharedPreferences("taltetro.fcm.preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("notificationId", id);
        editor.apply();
    }

    /**
     * A null value removes the key, so getRegistered returns null again and isRegistrationEnabled
     * falls back to root.json.
     */
    public static void setRegistered(Context context, Boolean registered) {
        final SharedPreferences prefs = context.getSharedPreferences("taltetro.fcm.preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        if (registered != null) {
            editor.putBoolean("registered", registered);
        } else {
            editor.remove("registered");
        }
        editor.apply();
    }

    /**
     * A null or empty token clears the stored one rather than storing an empty string.
     */
    public static void setToken(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            clearToken(context);
            return;
        }
        saveToken(context, token);
    }

    /**
     * Three-valued: null when the key was never set or has been removed.
     */
    public static Boolean getRegistered(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("taltetro.fcm.preferences", Context.MODE_PRIVATE);
        if (prefs.contains("registered")) {
            return prefs.getBoolean("registered", false);
        }
        return null;
    }

    /**
     * A missing "registerpush" key counts as true. Parse errors are logged as warnings and read
     * errors as errors, and both return null.
     */
    private static Boolean readRegisterPushConfig(Context context) {
        ResourceAccess resourceAccess = new ResourceAccess(context);
        try {
            JSONObject root = new JSONObject(resourceAccess.readString("root.json"));
            return root.optBoolean("registerpush", true);
        } catch (JSONException error) {
            Logger.warn(error, "Could not resolve root configuration.");
        } catch (IOException error) {
            Logger.error(error, "Failed to read root configuration.");
        }
        return null;
    }

    private static void saveToken(Context context, String token) {
        final SharedPreferences prefs = context.getSharedPreferences("taltetro.fcm.preferences", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token", token);
        editor.apply();
    }
}
