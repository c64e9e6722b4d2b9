package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.content.ConfigRequest;
import app.core.ResourceAccess;
import app.logging.Logger;
import se.lanteno.taltetro.store.TaltetroContentProviderRouter;

/**
 * Finds content sources and reads configuration sections. A section is the value under its key in
 * root.json; where a default file is given, the section is merged over that file's content.
 */
public abstract class ConfigLoader {

    private static final String ROOT = "root.json";

    /**
     * The source named by a "contentprovider" entry: the class name of a ConfigRequest with a
     * (Context) constructor. No name, or a class that cannot be made, gives the default source,
     * which routes each request by its URI.
     */
    public static ConfigRequest forProvider(Context context, String provider) {
        if (!TextUtils.isEmpty(provider)) {
            try {
                Object source = Class.forName(provider).getConstructor(Context.class).newInstance(context);
                if (source instanceof ConfigRequest) {
                    return (ConfigRequest) source;
                }
                Logger.warn("Not a content provider: %s", provider);
            } catch (Exception e) {
                Logger.error(e, "Could not create content provider %s", provider);
            }
        }
        return new TaltetroContentProviderRouter(context);
    }

    /**
     * The source for a content URL or data-item name. It picks the provider for each URI it is
     * asked for.
     */
    public static ConfigRequest forUrl(Context context, String url) {
        return new TaltetroContentProviderRouter(context);
    }

    public static boolean isLocalFile(String path) {
        return path.startsWith("file://");
    }

    /**
     * Empty when the section is missing or cannot be read.
     */
    public static JSONObject loadMergedObject(String key, String defaultFile, ResourceAccess resources) {
        try {
            Object section = loadSection(key, defaultFile, resources);
            return section instanceof JSONObject ? (JSONObject) section : new JSONObject();
        } catch (IOException | JSONException e) {
            Logger.warn(e, "Could not load configuration %s", key);
            return new JSONObject();
        }
    }

    /**
     * The object under entryKey in the section, or the whole section when entryKey is null; empty
     * when either is missing.
     */
    public static JSONObject loadMergedObjectForKey(String key, String defaultFile, ResourceAccess resources, String entryKey) {
        JSONObject section = loadMergedObject(key, defaultFile, resources);
        JSONObject entry = entryKey != null ? section.optJSONObject(entryKey) : section;
        return entry != null ? entry : new JSONObject();
    }

    /**
     * Empty when the section is missing; throws when root.json cannot be read.
     */
    public static JSONArray loadMergedArray(String key, String defaultFile, ResourceAccess resources) throws IOException, JSONException {
        Object section = loadSection(key, defaultFile, resources);
        return section instanceof JSONArray ? (JSONArray) section : new JSONArray();
    }

    /**
     * The array under entryKey in the section; empty when either is missing.
     */
    public static JSONArray loadMergedArrayForKey(String key, String defaultFile, ResourceAccess resources, String entryKey) throws IOException, JSONException {
        Object section = loadSection(key, defaultFile, resources);
        JSONArray array = section instanceof JSONObject ? ((JSONObject) section).optJSONArray(entryKey) : null;
        return array != null ? array : new JSONArray();
    }

    /**
     * Null when the section is missing or cannot be read.
     */
    public static JSONArray loadConfigArray(String key, String defaultFile, ResourceAccess resources) {
        try {
            Object section = loadSection(key, defaultFile, resources);
            return section instanceof JSONArray ? (JSONArray) section : null;
        } catch (IOException | JSONException e) {
            Logger.warn(e, "Could not load configuration %s", key);
            return null;
        }
    }

    /**
     * Object sections are merged key by key, root.json winning; any other section from root.json
     * replaces the default file's.
     */
    private static Object loadSection(String key, String defaultFile, ResourceAccess resources) throws IOException, JSONException {
        Object base = null;
        if (defaultFile != null && resources.isAvailable(defaultFile)) {
            base = readJson(resources, defaultFile);
        }
        Object root = readJson(resources, ROOT);
        Object section = root instanceof JSONObject ? ((JSONObject) root).opt(key) : null;
        if (base instanceof JSONObject && section instanceof JSONObject) {
            return JsonUtils.merge((JSONObject) section, (JSONObject) base);
        }
        return section != null ? section : base;
    }

    private static Object readJson(ResourceAccess resources, String name) throws IOException, JSONException {
        return new JSONTokener(resources.readString(name)).nextValue();
    }
}
