/*
 * Reads a lock screen's JSON configuration from a named resource and answers questions about it:
 * keyboard type, texts to show, and whether a secret matches the configured one. saveSecret stores
 * a secret in private preferences under the configured realm, and isSavedSecretValid later reads
 * it back from the same file and key. Once a secret is accepted, runUnlockAction builds and runs
 * the configured unlock action.
 */
package se.lanteno.taltetro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;

import java.io.IOException;

import app.core.LocalizationManager;
import app.core.ResourceAccess;
import app.core.StringIds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for loading and interpreting configuration for the lock action.
 */
public class LockConfig {


    private final JSONObject config;
    private Context context;

    /**
     * Throws if the resource can't be read or parsed, so every constructed instance holds a parsed
     * config.
     */
    public LockConfig(Context context, String resource) throws IOException, JSONException {
        this.context = context;
        ResourceAccess resourceAccess = new ResourceAccess(context);
        String data = resourceAccess.readString(resource);
        config = new JSONObject(data);
    }

    /**
     * Secrets live in the "TaltetroLocks" preferences, keyed by the configured "realm". A missing or
     * empty realm gives an empty string here, so nothing is looked up and null is returned.
     */
    private String getSavedSecret() {
        String realm = config.optString("realm");
        if (realm == null || realm.length() == 0) {
            // No secret
            return null;
        }
        SharedPreferences shp = context.getSharedPreferences("TaltetroLocks", Context.MODE_PRIVATE);
        return shp.getString(realm, null);
    }

    public boolean checkSecret(String secret) {
        // Exact, case-sensitive comparison; a null secret never matches.
        String configSecret = config.optString("secret");
        return configSecret != null && configSecret.equals(secret);
    }

    public String getErrorMessage() {
        // The localized default is used only when the errormessage key is absent.
        return config.optString("errormessage", LocalizationManager.getInstance().getString(StringIds.DEFAULT_ERROR_MESSAGE));
    }

    public String getPlaceholder() {
        return config.optString("placeholder", "");
    }

    public int getInputFlags() {
        String keyboard = config.optString("keyboard", null);
        // keyboard "numeric" selects number input and anything else text; a password input also
        // disables suggestions, so a numeric password gives TYPE_CLASS_NUMBER |
        // TYPE_TEXT_FLAG_NO_SUGGESTIONS.
        int flags = "numeric".equals(keyboard) ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT;
        if (isPasswordInput()) {
            flags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }
        return flags;
    }

    public String getMessage() {
        return config.optString("message", "");
    }

    public boolean isUnlockDevice() {
        final String loctype = "unlockdevice";
        return loctype.equals(config.optString("inputtype"));
    }

    public boolean isSavedSecretValid() {
        String configSecret = config.optString("secret");
        // Null without a realm or a saved value, which makes the check false.
        String savedSecret = getSavedSecret();
        return configSecret != null && configSecret.equals(savedSecret);
    }

    public boolean isPasswordInput() {
        return "password".equals(config.optString("inputtype", null));
    }

    public boolean runUnlockAction(String secret, String username, Bundle bundle) throws JSONException {
        // Unlike the opt lookups elsewhere, this throws JSONException when unlockaction is
        // missing.
        JSONObject unlockObj = config.getJSONObject("unlockaction");
        // The secret becomes the action content, the user name its title and the bundle its
        // extras; the result is whatever execute returns.
        Action action = new Action.ActionBuilder().fromJson(context, unlockObj, null).setContent(secret).setTitle(username).setExtra(bundle).build(context);
        return action.execute(context);
    }

    /**
     * Saves a secret under the configured realm in preferences private to this app.
     * @param secret The secret string to store.
     */
    public void saveSecret(String secret) {
        String realm = config.optString("realm");
        if (realm == null || realm.length() == 0) {
            // Can't save secret
            return;
        }
        SharedPreferences shp = context.getSharedPreferences("TaltetroLocks", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putString(realm, secret);
        // commit writes synchronously, so a following isSavedSecretValid sees the new value.
        editor.commit();
    }


}
