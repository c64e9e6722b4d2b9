/*
 * Holds one manifest entry's name, etag, category and size. An entry is built either from a JSON
 * object or from a plain etag string. toJson writes the fields back in the shape the JSON
 * constructor reads, leaving out the name, which the manifest uses as the key.
 */
package app.sync;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents one entry from the manifest.
 */
public class ManifestEntry {

    private String name;

    private String etag;

    private EntryCategory category;

    private long size;

    public ManifestEntry(String name, JSONObject json) {
        this.name = name;
        // Missing fields take defaults: etag becomes an empty string and size becomes 0. An absent
        // "cat" gives optString's empty string, which fromCode maps to TRANSACTION.
        this.etag = json.optString("etag", "");
        this.category = EntryCategory.fromCode(json.optString("cat"));
        this.size = json.optLong("size", 0);
    }

    public ManifestEntry(String name, String etag) {
        this.name = name;
        this.etag = etag;
        this.category = EntryCategory.TRANSACTION;
        this.size = 0;
    }

    public EntryCategory getCategory() {
        return category;
    }

    public String getEtag() {
        return etag;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public JSONObject toJson() throws IOException {
        try {
            JSONObject json = new JSONObject();
            json.put("etag", etag);

            if (category != null) {
                json.put("cat", category.getCode());
            }
            // Size is written only when it is positive, so a size of 0 round-trips by being
            // omitted.
            if (size > 0) {
                json.put("size", size);
            }
            return json;
        } catch (JSONException e) {
            throw new IOException("Failed to serialize index: " + e);
        }
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    @Override
    public String toString() {
        // Text for logging; unlike toJson, it includes the name and puts the size in quotes.
        return "{" +
                "\"name\": \"" + this.name + "\"," +
                " \"etag\": \"" + this.etag + "\"," +
                " \"size\": \"" + this.size + "\"" +
                "}";
    }

}
