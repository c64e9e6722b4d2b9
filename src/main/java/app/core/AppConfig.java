package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import se.lanteno.taltetro.DefaultRequestProcessor;

/**
 * Installation settings. They ship in the asset taltetro/appconfig.properties; an app switch
 * (storeFromUri) stores the app, group, user and host it switches to on top of them, until
 * clearPreferences drops them again.
 */
public class AppConfig {

    private static final String ASSET = "taltetro/appconfig.properties";
    private static final String PREFERENCES = "taltetro.appconfig";
    private static final String INSTALLATION_PREFERENCES = "taltetro.installation";

    /** The keys an app switch may set, in the form event-switch://?username=..&hostname=... */
    private static final List<String> SWITCH_KEYS = Arrays.asList("username", "password", "group", "app",
            "hostname", "backenduser", "backendpassword");

    private static final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();
    private static Properties assetProperties;

    private final Properties properties;
    private final Context context;

    private AppConfig(Context context, Properties properties) {
        this.context = context.getApplicationContext();
        this.properties = properties;
    }

    private static synchronized Properties readAsset(Context context) throws IOException {
        if (assetProperties == null) {
            Properties properties = new Properties();
            InputStream in = context.getAssets().open(ASSET);
            try {
                properties.load(in);
            } finally {
                IoUtils.closeQuietly(in);
            }
            assetProperties = properties;
        }
        return assetProperties;
    }

    /**
     * The settings as shipped, without what an app switch stored. A missing asset is fatal.
     */
    public static AppConfig loadFromAssets(Context context) {
        try {
            return new AppConfig(context, readAsset(context));
        } catch (IOException e) {
            throw new RuntimeException("Could not read " + ASSET, e);
        }
    }

    /**
     * The current settings: the shipped ones with those of the last app switch on top.
     */
    public static AppConfig load(Context context) throws IOException {
        Properties properties = new Properties();
        properties.putAll(readAsset(context));
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        for (String key : SWITCH_KEYS) {
            String value = preferences.getString(key, null);
            if (value != null) {
                properties.setProperty(key, value);
            }
        }
        return new AppConfig(context, properties);
    }

    /**
     * Stores the settings given as query parameters of an event-switch uri; keys not given keep
     * their value.
     */
    public static void storeFromUri(Context context, String uri) throws IOException {
        Uri parsed = Uri.parse(uri);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        for (String key : SWITCH_KEYS) {
            String value = parsed.getQueryParameter(key);
            if (value != null) {
                editor.putString(key, value);
            }
        }
        if (!editor.commit()) {
            throw new IOException("Could not store configuration from " + uri);
        }
        notifyListeners();
    }

    /**
     * Drops what app switches stored, so the shipped settings apply again.
     */
    public static void clearPreferences(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
        notifyListeners();
    }

    public static void addListener(ConfigListener listener) {
        listeners.add(listener);
    }

    private static void notifyListeners() {
        for (ConfigListener listener : listeners) {
            listener.onConfigChanged();
        }
    }

    private String get(String key) {
        return properties.getProperty(key);
    }

    private String getOrEmpty(String key) {
        return properties.getProperty(key, "");
    }

    private static String basic(String user, String password) {
        String credentials = user + ":" + password;
        return "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String getApp() {
        return getOrEmpty("app");
    }

    public String getGroup() {
        return getOrEmpty("group");
    }

    public String getUsername() {
        return getOrEmpty("username");
    }

    public String getPassword() {
        return getOrEmpty("password");
    }

    public String getBackendUser() {
        return getOrEmpty("backenduser");
    }

    public String getBackendPassword() {
        return getOrEmpty("backendpassword");
    }

    /**
     * The baseurl setting; a hostname stored by an app switch replaces its host and keeps its
     * scheme and port.
     */
    public String getBaseUrl() {
        String baseUrl = getOrEmpty("baseurl");
        String hostname = get("hostname");
        if (TextUtils.isEmpty(hostname)) {
            return baseUrl;
        }
        Uri uri = Uri.parse(baseUrl);
        String authority = uri.getPort() != -1 ? hostname + ":" + uri.getPort() : hostname;
        return uri.buildUpon().encodedAuthority(authority).build().toString();
    }

    public String getAppUrl() {
        return getBaseUrl() + "/rest/groups/" + getGroup() + "/apps/" + getApp();
    }

    public String getDataUrl() {
        return getAppUrl() + "/data";
    }

    /**
     * An empty name gives the url of the manifest.
     */
    public String getDataItemUrl(String name) {
        return getDataUrl() + "/" + name;
    }

    public String getDataObjectUrl(String path) {
        return getAppUrl() + "/dataobjects" + path;
    }

    public String getStatisticsUrl() {
        return getAppUrl() + "/statistics";
    }

    /**
     * Authorization for the app's data, from username and password.
     */
    public String getBasicAuth() {
        return basic(getUsername(), getPassword());
    }

    public String getSignature() {
        return getBasicAuth();
    }

    /**
     * Proxy authorization for the data objects backend, from backenduser and backendpassword.
     */
    public String getCredentials() {
        return basic(getBackendUser(), getBackendPassword());
    }

    /**
     * Made once per installation and kept; clearPreferences leaves it alone.
     */
    public String getInstallationId() {
        SharedPreferences preferences = context.getSharedPreferences(INSTALLATION_PREFERENCES, Context.MODE_PRIVATE);
        synchronized (AppConfig.class) {
            String id = preferences.getString("installationid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString("installationid", id).commit();
            }
            return id;
        }
    }

    public String getDeviceId() {
        return getInstallationId();
    }

    public String getForceBootstrap() {
        return get("forcebootstrap");
    }

    public String getActivity() {
        return get("activity");
    }

    public String getFcmDelegate() {
        return get("fcmdelegate");
    }

    public String getFieldValidatorProvider() {
        return get("fieldvalidatorprovider");
    }

    public String getLocalCache() {
        return get("localcache");
    }

    public String getBackendCacheProvider() {
        return get("backendcacheprovider");
    }

    public String getPersistEncrypted() {
        return get("persistencrypted");
    }

    public String getDocumentStore(String storeName) {
        return get("documentstore." + storeName);
    }

    /**
     * Class names from the comma separated statisticreporters setting; empty when unset.
     */
    public List<String> getStatisticReporters() {
        List<String> reporters = new ArrayList<>();
        for (String name : getOrEmpty("statisticreporters").split(",")) {
            if (!name.trim().isEmpty()) {
                reporters.add(name.trim());
            }
        }
        return reporters;
    }

    /**
     * The class named by requestprocessor, made with its no-argument constructor, or
     * DefaultRequestProcessor when unset.
     */
    public ProcessorFactory createProcessor() throws IOException {
        String className = get("requestprocessor");
        if (TextUtils.isEmpty(className)) {
            return new DefaultRequestProcessor();
        }
        try {
            return (ProcessorFactory) Class.forName(className).getConstructor().newInstance();
        } catch (Exception e) {
            throw new IOException("Could not create request processor " + className, e);
        }
    }
}
