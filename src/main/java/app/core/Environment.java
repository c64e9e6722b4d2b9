/*
 * Keeps one process-wide map of string environment values (device, app package, installation
 * config, persisted sync figures) and answers lookups, letting VariableRegistry keys take
 * precedence. initialize must run once before getInstance. The constructor subscribes to sync
 * progress and config changes, then fills the map. onProgress writes sync figures to both the map
 * and SharedPreferences; onConfigChanged reloads only the installation keys.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import environment.LocaleVariableProvider;
import environment.TimeVariableProvider;
import environment.VariableRegistry;
import app.sync.ProgressListener;
import se.lanteno.taltetro.statistics.PlatformInfo;
import se.lanteno.taltetro.sync.SyncEvents;

public class Environment implements ProgressListener, ConfigListener {

    private static final String TAG = "y";
    /**
     * Formats the last-sync time as local year-month-day'T'hour:minute:second, with no zone or
     * milliseconds, unlike the locale-dependent install and update times.
     */
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private final Context context;
    /**
     * Raw map from key to value. getValue casts each entry to String.
     */
    private final Map values;
    private final VariableRegistry variableRegistry;

    /**
     * Stays null until initialize runs; getInstance throws while it is null.
     */
    private static Environment instance;

    /**
     * The sync listener is registered with the caller's context, but only the application context
     * is kept. populateValues runs last because it needs context and variableRegistry already set.
     */
    private Environment(Context context) {
        values = new HashMap();
        variableRegistry = VariableRegistry.getInstance();
        SyncEvents.addListener(context, this);
        this.context = context.getApplicationContext();
        AppConfig.addListener(this);
        populateValues();
    }

    private String getDeviceType() {
        if (isTablet(context)) return "tablet";
        return "phone";
    }

    /**
     * labelRes is 0 when the label is not a string resource, so the raw nonLocalizedLabel is used
     * instead.
     */
    private static String getAppLabel(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Only the first call builds the instance; later calls ignore their context.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new Environment(context);
        }
    }

    public static Environment getInstance() {
        if (instance == null) {
            throw new RuntimeException("Environment has not been initialized");
        }
        return instance;
    }

    /**
     * All three checks must pass. Example: scaled sizes 800 by 600 give false because 600 is below
     * 640, even when the ResIdsA.resId boolean is true.
     */
    public static boolean isTablet(Context context) {
        Point screenSize = ViewUtils.getScreenSize(context);
        int widthDp = ViewUtils.scaleForDensity(context.getResources(), screenSize.x);
        int heightDp = ViewUtils.scaleForDensity(context.getResources(), screenSize.y);
        return context.getResources().getBoolean(ResIdsA.resId) && widthDp >= 640 && heightDp >= 640;
    }

    /**
     * Order matters: persisted values load after the built-in keys, so a stored key with the same
     * name overwrites them. The registered providers are then consulted before the map in
     * getValue.
     */
    private void populateValues() {
        values.put("env_platform", PlatformInfo.getPlatform());
        values.put("env_taltetro_version", "4.29.14");
        values.put("env_device_model", Build.MODEL);
        values.put("env_device_manufacturer", Build.MANUFACTURER);
        values.put("env_device_brand", Build.BRAND);
        values.put("env_os_version", "" + Build.VERSION.SDK_INT);
        values.put("env_app_id", context.getPackageName());
        values.put("env_app_name", getAppLabel(context));

        loadInstallationValues();

        values.put("env_device_type", getDeviceType());

        // If the package lookup fails, the version and time keys are never stored, and getValue
        // returns null for them.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            values.put("env_app_version", info.versionName);
            values.put("env_app_version_code", "" + info.versionCode);

            // getDateTimeInstance follows the default locale, so this text changes with the device
            // language.
            values.put("env_app_install_time",
                       DateFormat.getDateTimeInstance().format(info.firstInstallTime));
            values.put("env_app_update_time",
                       DateFormat.getDateTimeInstance().format(info.lastUpdateTime));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not load app information", e);
        }

        loadPersistedValues();
        variableRegistry.register(new LocaleVariableProvider());
        variableRegistry.register(new TimeVariableProvider());
    }

    /**
     * Every put comes after AppConfig.load, so if the load throws, values from any earlier load
     * remain unchanged.
     */
    private void loadInstallationValues() {
        AppConfig appConfig = null;
        try {
            appConfig = AppConfig.load(context);
            values.put("env_taltetro_installation_id", appConfig.getInstallationId());
            values.put("env_taltetro_application", appConfig.getApp());
            values.put("env_taltetro_group", appConfig.getGroup());
            values.put("env_taltetro_user", appConfig.getUsername());
            values.put("env_taltetro_base_url", appConfig.getBaseUrl());
            values.put("env_taltetro_clear_cache_version", appConfig.getForceBootstrap());
        } catch (IOException e) {
            Log.e(TAG, "Could not load values for app config", e);
        }
    }

    /**
     * Each stored entry is read with getString and passed to putValue. A JSONException stops the
     * loop, keeping the keys read so far.
     */
    private void loadPersistedValues() {
        // All persisted values live as one JSON string under "values".
        SharedPreferences prefs = context.getSharedPreferences("persistedEnvironment", Context.MODE_PRIVATE);
        try {
            String persisted = prefs.getString("values", null);
            if (persisted == null) return;
            JSONObject jsonObject = new JSONObject(persisted);
            Iterator<String> keysIt = jsonObject.keys();
            while(keysIt.hasNext()) {
                String key = keysIt.next();
                putValue(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to load persisted values", e);
        }
    }

    /**
     * Synchronized so two calls cannot interleave their read-modify-write of the stored JSON. An
     * empty key is rejected before anything changes.
     */
    private synchronized void persistValue(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            Log.w(TAG, "Can not persist value (" + value + ") with empty key");
            return;
        }

        // The map is updated first, so the new value is visible even if persisting fails.
        putValue(key, value);
        SharedPreferences prefs = context.getSharedPreferences("persistedEnvironment", Context.MODE_PRIVATE);
        JSONObject jsonObject = null;
        try {
            // If the stored text is not valid JSON, it is replaced by an empty object, which drops
            // every entry stored before.
            jsonObject = new JSONObject(prefs.getString("values", "{}"));
        } catch (JSONException e) {
            Log.e(TAG, "Failed to load values", e);
            jsonObject = new JSONObject();
        }
        try {
            // A null or empty value removes the key from storage, so it is gone after a restart,
            // while the map still holds that null or empty value for now.
            if (TextUtils.isEmpty(value)) {
                jsonObject.remove(key);
            } else {
                jsonObject.put(key, value);
            }
            prefs.edit().putString("values", jsonObject.toString()).apply();
        } catch (JSONException e) {
            Log.e(TAG, "Failed to persist values");
        }
    }

    /**
     * Example: 1500 ms is stored as "1500". Each persistValue call rewrites the whole JSON string.
     */
    @Override
    public void onProgress(final long elapsedMillis) {
        persistValue("env_taltetro_last_sync_duration", "" + elapsedMillis);
        persistValue("env_taltetro_last_sync", DATE_FORMAT.format(new Date()));
    }

    @Override
    public void onConfigChanged() {
        loadInstallationValues();
    }

    /**
     * A null key gives null. A key known to the registry is answered by it even when the map has
     * that key. Unknown keys give null.
     */
    public String getValue(String key) {
        if (key == null) return null;
        Set keys = variableRegistry.getKeys();
        if (keys.contains(key)) {
            return variableRegistry.getValue(key);
        }
        return (String) values.get(key);
    }

    /**
     * Example: "theme" is stored as "env_usr_theme", and that returned key is what getValue needs.
     * Nothing is persisted.
     */
    public String putUserValue(String key, String value) {
        String usrKey = "env_usr_" + key;
        values.put(usrKey, value);
        return usrKey;
    }

    /**
     * Overwrites any existing value in memory only.
     */
    public void putValue(String key, String value) {
        values.put(key, value);
    }
}
