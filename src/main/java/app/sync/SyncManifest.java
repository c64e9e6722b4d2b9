/*
 * Keeps an in-memory map from file name to ManifestEntry, plus one etag for the manifest as a
 * whole, and moves both between JSON and storage. The entries are read from and written to
 * ".manifest.json" through the resource access and the local cache. The manifest etag lives
 * separately in shared preferences and is written only when writeManifest is asked to store it.
 * Static helpers add an If-None-Match header and read a response's ETag with its quotes removed,
 * for conditional HTTP requests.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.core.ResourceAccess;

import app.storage.LocalCacheFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.Request;

/**
 * Sync index that keeps track of all files found on the server.
 */
public class SyncManifest {

    /*
     * Meta information for a file from the sync server.
     */
    private Map<String, ManifestEntry> entries = new HashMap<>();

    /* The etag for the manifest itself. */
    private String etag;

    /**
     * Wraps the etag in double quotes, so a value that parseEtag stripped goes back out quoted;
     * abc becomes "abc".
     */
    public static void addIfNoneMatch(Request.Builder b, String etag) {
        b.header("If-None-Match", "\"" + etag + "\"");
    }

    /**
     * Any IOException, whether from a missing file or a parse failure, yields an empty manifest
     * with a null etag, so callers cannot tell absence from corruption.
     */
    public static SyncManifest load(Context c) {
        ResourceAccess a = new ResourceAccess(c);
        SyncManifest index;
        try {
            String json = a.readString(".manifest.json");
            index = new SyncManifest();
            index.parse(json);
            index.loadEtag(c);
        } catch (IOException e) {
            // Returning empty manifest since none could be found
            index = new SyncManifest();
        }
        return index;
    }

    /**
     * Like load, but an unreadable local manifest throws IOException; a missing one is an empty
     * manifest.
     */
    public static SyncManifest loadLocal(Context c) throws IOException {
        String json;
        try {
            json = new ResourceAccess(c).readString(".manifest.json");
        } catch (FileNotFoundException e) {
            // This empty manifest keeps a null etag, because loadEtag is not called.
            return new SyncManifest();
        }
        SyncManifest index = new SyncManifest();
        index.parse(json);
        index.loadEtag(c);
        return index;
    }

    /**
     * Reads the etag stored by saveEtag; the result is null when none has been stored.
     */
    private void loadEtag(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("taltetro.local.manifest.etag", Context.MODE_PRIVATE);
        this.etag = sharedPref.getString("taltetro.local.manifest.etag", null);
    }

    public static String parseEtag(Response res) {
        String etag = null;
        if (res != null) {
            etag = res.header("ETag");
            if (etag != null) {
                // Removes every double quote in the header, so "abc" becomes abc.
                etag = etag.replaceAll("\"", "");
            }
        }

        return etag;
    }

    private void saveEtag(Context c) {
        SharedPreferences sharedPref = c.getSharedPreferences("taltetro.local.manifest.etag", Context.MODE_PRIVATE);
        sharedPref.edit().putString("taltetro.local.manifest.etag", this.etag).apply();
    }

    public String getEntryEtag(String name) {
        String etag = null;
        ManifestEntry entry = this.entries.get(name);
        if (entry != null) {
            etag = entry.getEtag();
        }
        return etag;
    }

    /**
     * Returns the HashMap's live values view, so it reflects later putEntry and removeEntries
     * calls. parse replaces the map, after which an earlier view no longer tracks this manifest.
     */
    public Collection<ManifestEntry> getEntries() {
        return this.entries.values();
    }

    public String getEtag() {
        return this.etag;
    }

    /**
     * Live key set of the current map, subject to the same replacement by parse as getEntries.
     */
    public Set<String> getNames() {
        return this.entries.keySet();
    }

    /*
     * Saves the newly formed index to storage.
     */
    public void save(Context c) throws IOException {
        // Writes only the entries; the stored manifest etag keeps its previous value.
        writeManifest(c, false);
    }

    public void writeManifest(Context c, boolean storeEtag) throws IOException {
        InputStream in = new ByteArrayInputStream(toJson().getBytes("UTF-8"));
        // The file is written before the etag, so a failed write throws before a new etag is
        // saved.
        LocalCacheFactory.getCache(c).write(c, ".manifest.json", in);
        if (storeEtag) {
            saveEtag(c);
        }
    }

    public void parse(String json) throws IOException {
        Map<String, ManifestEntry> entries = new HashMap<>();

        try {

            JSONObject obj = new JSONObject(json);

            // names() returns null for an empty object, so {} yields an empty manifest rather than
            // a failure.
            JSONArray array = obj.names();
            if (array == null) {
                array = new JSONArray();
            }

            for (int i = 0; i < array.length(); i++) {
                String name = array.optString(i, null);

                ManifestEntry entry;
                // an entry is either a json object or a plain etag string
                try {
                    // A value that is not an object makes getJSONObject throw, and the value is
                    // then read as a bare etag. For example, {"a.txt":"abc"} gives an entry with
                    // etag abc, category TRANSACTION and size 0.
                    entry = new ManifestEntry(name, obj.getJSONObject(name));
                } catch (JSONException e) {
                    entry = new ManifestEntry(name, obj.getString(name));
                }

                entries.put(name, entry);
            }

            // The map is swapped in only after every name has parsed, so a JSONException leaves
            // the previous entries in place.
            this.entries = entries;
        } catch (JSONException e) {
            throw new IOException("Failed to populate index: " + e);
        }

    }

    public void removeEntries(Collection<String> names) {
        for (String name : names) {
            this.entries.remove(name);
        }
    }

    public String toJson() throws IOException {
        try {

            JSONObject json = new JSONObject();

            for (String key : this.entries.keySet()) {
                ManifestEntry entry = this.entries.get(key);

                // ManifestEntry.toJson omits the name, so it is carried only by this key, which
                // parse reads back as the name.
                json.put(key, entry.toJson());
            }

            return json.toString();
        } catch (JSONException e) {
            throw new IOException("Failed to serialize index: " + e);
        }
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void putEntry(ManifestEntry entry) {
        // Entries are keyed by name, so an entry with the same name replaces the old one.
        this.entries.put(entry.getName(), entry);
    }
}
