/*
 * Keeps one process-wide set of translated messages for the current language and looks strings up
 * by key. init creates the single instance, which reads the language from preferences or the
 * device and builds a locale. It then loads two Properties tables, one from the base messages file
 * and one from the language file, each layered over a raw resource. It reloads on a system locale
 * change, on setLanguage with a new language, or on a ResourceAccess change notice, and broadcasts
 * a language change after every reload but the first.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.ConfigLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class LocalizationManager implements MessagesListener {

    private static LocalizationManager instance;

    private final Context appContext;
    private String language;
    private Locale locale;
    private Properties defaultMessages;
    private Properties languageMessages;
    /**
     * Random id under which this instance registers with ResourceAccess, both as listener and for
     * watched files.
     */
    private final String instanceId = UUID.randomUUID().toString();
    public static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("(%\\{[^}]+\\})");

    /**
     * refresh runs before the locale receiver is registered, so the tables are loaded
     * synchronously during construction.
     */
    private LocalizationManager(Context context) {
        this.appContext = context.getApplicationContext();
        ResourceAccess.registerListener(context, this, instanceId);
        refresh();
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        }, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    /**
     * Only "sv" selects the Swedish raw resource; every other language uses the default one.
     */
    private int getMessagesResourceId() {
        if("sv".equals(language)) {
            return TextIds.swedishMessages;
        } else {
            return TextIds.defaultMessages;
        }
    }

    public synchronized static void init(Context context) {
        if(instance == null) {
            instance = new LocalizationManager(context);
        }
    }

    public static LocalizationManager getInstance() {
        if(instance == null) {
            throw new RuntimeException("Localization manager has not been initialized");
        }
        return instance;
    }

    private Properties loadDefaultMessages() {
        Properties properties = new Properties();
        InputStream is = null;
        try {
            is = appContext.getResources().openRawResource(getMessagesResourceId());
            properties.load(new InputStreamReader(is, "UTF-8"));
        } catch (IOException e) {
            timber.log.Timber.e("Could not load default localization properties.");
        } finally {
            IoUtils.closeQuietly(is);
        }
        return properties;
    }

    /**
     * Later loads override earlier ones: raw resource, then the named file, then prefixed files
     * from the last prefix to the first, so the first prefix wins. With prefixes ["a","b"], a key
     * in a-messages.properties overrides the same key in b-messages.properties and in
     * messages.properties. A file that fails to load is logged and skipped.
     */
    private Properties loadMessages(ResourceAccess resources, JSONArray prefixes, String propertiesFile) {
        Properties properties = loadDefaultMessages();

        try {
            loadProperties(resources, propertiesFile, properties);
        } catch (IOException e) {
            timber.log.Timber.e(e, "Could not load messages");
        }

        for (int i = prefixes.length()-1; i >= 0; --i) {
            String prefix = prefixes.optString(i);
            String filename = prefix + "-" + propertiesFile;
            try {
                loadProperties(resources, filename, properties);
            } catch (IOException e) {
                timber.log.Timber.e(e, "Could not load messages");
            }
        }

        return properties;
    }

    private void reloadMessages() {
        // loadMessages never returns null, so both tables are null only before the first reload;
        // this keeps the constructor's load from broadcasting a change.
        boolean firstLoad = defaultMessages == null && languageMessages == null;
        ResourceAccess resources = new ResourceAccess(appContext, instanceId);
        JSONArray prefixes = ConfigLoader.loadConfigArray("localizationprefixes", null, resources);
        if(prefixes == null) {
            prefixes = new JSONArray();
        }
        defaultMessages = loadMessages(resources, prefixes, "messages.properties");
        // The language table starts from the same raw resource, so translate also finds
        // raw-resource keys in it.
        languageMessages = loadMessages(resources, prefixes, "messages_" + language + ".properties");
        if(!firstLoad) {
            LanguageBroadcasts.sendLanguageChanged(appContext);
        }
    }


    /**
     * A missing file is not an error: instead of being read, it is registered for watching under
     * this instance's id.
     */
    private void loadProperties(ResourceAccess resources, String filename, Properties properties) throws IOException {
        InputStream is = null;
        try {
            if(resources.isAvailable(filename)) {
                is = resources.openStream(filename);
                properties.load(new InputStreamReader(is, "UTF-8"));
            } else {
                ResourceAccess.watchResource(appContext, instanceId, filename);
            }
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * A stored language is used as stored; only the device fallback goes through
     * normalizeLanguage.
     */
    private void loadLanguage() {
        SharedPreferences prefs = appContext.getSharedPreferences("currentLanguage", Context.MODE_PRIVATE);
        language = prefs.getString("language", null);
        if(TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
            language = normalizeLanguage();
        }
    }

    private String normalizeLanguage() {
        // maps the Norwegian variants "nb" and "nn" to "no"
        if ("nb".equals(this.language) || "nn".equals(this.language)) {
            return "no";
        }
        return this.language;
    }

    /**
     * The country comes from the device default: language "no" on a device set to nb_NO gives
     * no_NO. Any failure falls back to the device locale.
     */
    private void updateLocale() {
        try {
            this.locale = new Locale(normalizeLanguage(), Locale.getDefault().getCountry() );
        } catch (Exception e) {
            this.locale = Locale.getDefault();
            timber.log.Timber.e(e, "Could not load locale for %s", language);
        }
    }

    /**
     * Order matters, because the locale and the language file name both depend on the language
     * loaded first.
     */
    public void refresh() {
        loadLanguage();
        updateLocale();
        reloadMessages();
    }

    public String getString(int resourceId) {
        return translate(appContext.getString(resourceId));
    }

    /**
     * Looks in the language table, then the base table, then falls back to the key itself, so an
     * untranslated key is shown verbatim rather than as null.
     */
    public String translate(String key) {
        if(languageMessages != null && languageMessages.containsKey(key)) {
            return languageMessages.getProperty(key);
        } else if(defaultMessages != null && defaultMessages.containsKey(key)) {
            return defaultMessages.getProperty(key);
        } else {
            return key;
        }
    }

    public Locale getLocale() {
        return locale;
    }

    // Example: this is a %{message} for us to %{verb}
    public String expandPlaceholders(String message) {
        if(TextUtils.isEmpty(message)) {
            return null;
        } else if(!message.contains("%{")) {
            // there are no placeholders, just return message
            return message;
        }

        StringBuffer sb = new StringBuffer();

        // Each %{key} is replaced by its translation; since translate falls back to the key, "Hi
        // %{name}" with no entry for name becomes "Hi name". quoteReplacement stops a $ or
        // backslash in a translation being read as a group reference.
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(message);
        while(matcher.find()) {
            String placeholder = matcher.group(1);
            String key = placeholder.substring(2, placeholder.length()-1);
            String value = translate(key);
            if(value == null) {
                value = "";
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * An empty argument means follow the device: the device language (nb or nn mapped to no) is
     * applied and the stored choice removed, so later refreshes keep tracking the device. A
     * non-empty language is stored and used as given.
     */
    public void setLanguage(String language) {
        boolean useDefault = false;
        if(TextUtils.isEmpty(language)) {
            language = Locale.getDefault().getLanguage();
            if ("nb".equals(language) || "nn".equals(language)) {
                language = "no";
            }
            useDefault = true;
        }

        // Setting the current language again explicitly does nothing, not even a reload.
        if(!useDefault && language.equals(this.language)) {
            return;
        }

        this.language = language;
        updateLocale();

        SharedPreferences prefs = appContext.getSharedPreferences("currentLanguage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if(useDefault) {
            editor.remove("language");
        } else {
            editor.putString("language", language);
        }
        // commit writes synchronously, so the choice is saved before the messages reload.
        editor.commit();

        reloadMessages();
    }

    @Override
    public void onMessagesChanged(String prefix) {
        reloadMessages();
    }
}
