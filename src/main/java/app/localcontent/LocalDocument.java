package app.localcontent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.content.ArrayContentSource;
import app.content.Content;
import app.content.ContentException;
import app.content.ContentList;
import app.content.JsonContent;
import app.core.IoUtils;
import app.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a single result from the local content store, with all properties and possible loaded attachments.
 */
public class LocalDocument implements Content {

    /**
     * Never null after construction, since a null argument becomes an empty HashMap or ArrayList.
     * Attachment items are cast to com.couchbase.lite.Attachment, so any other element type fails with
     * ClassCastException.
     */
    private final Map properties;
    private final List attachments;

    public LocalDocument(Map properties, List attachments) {
        this.properties = properties == null ? new HashMap() : properties;
        this.attachments = attachments == null ? new ArrayList() : attachments;
    }

    /**
     * Fail if the key starts with _.
     *
     * @param key
     * @throws ContentException if the key is not valid.
     */
    private void checkKey(String key) throws ContentException {
        // Example: _id and _rev are refused, while title passes.
        if (key.startsWith("_")) {
            throw new ContentException();
        }
    }

    /**
     * Read the content of an attachment and cache it as a file.
     *
     * @param attachment
     * @return the file URL, or null if the content could not be cached
     */

    private String readAttachment(com.couchbase.lite.Attachment attachment) {
        // Returns null when getRevision() is null or reading fails, and the stream is always closed. The
        // cache name is getRevision().getId() joined to getName() with no separator. cacheStream throws IOException
        // when no store instance exists, so this path also yields null.
        String url = null;
        InputStream stream = null;
        try {
            stream = attachment.getContent();
            if (attachment.getRevision() != null) {
                url = LocalContentStore.cacheStream(attachment.getRevision().getId() + attachment.getName(), stream);
            } else {
                Logger.logFormatted("Failed to get revision for %s", attachment.toString());
            }
        } catch (IOException e) {
            Logger.logMessage("Failed to create temp file for document attachment.");
        } catch (com.couchbase.lite.CouchbaseLiteException e) {
            Logger.logMessage("Could not read attachment content.");
        } finally {
            IoUtils.closeQuietly(stream);
        }
        return url;
    }

    /**
     * Compares the property map and the attachment list with their own equals. hashCode hashes the
     * same two fields, so the two stay consistent.
     */
    @Override
    public boolean equals(Object o) {
if (this == o) return true;
if (o == null || getClass() != o.getClass()) return false;
LocalDocument that = (LocalDocument) o;
return properties.equals(that.properties) && attachments.equals(that.attachments);
}

    @Override
    public Content getDocument(String name) {
        try {
            checkKey(name);
            Object value = properties.get(name);
            if (value instanceof Map) {
                JSONObject object = toJsonObject((Map) value);
                value = new JsonContent(object);
            }
            if (!(value instanceof Content)) {
                throw new ContentException();
            }
            return (Content) value;
        } catch (ContentException e) {
            // rethrown without declaring the checked exception
            throw sneakyThrow(e);
        }
    }

    @Override
    public int hashCode() {
return Objects.hash(properties, attachments);
}

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        for (Object keyObj : properties.keySet()) {
            String key = (String) keyObj;
            try {
                checkKey(key);
            } catch (ContentException e) {
                continue;
            }
            // toJsonValue gives null for unsupported types, and put with a null value removes the
            // key in org.json, so such properties are left out.
            object.put(key, toJsonValue(properties.get(key)));
        }
        // Attachments are written after properties, so an attachment replaces a property of the
        // same name. An attachment whose read fails gives null and removes that key, even if a
        // property had set it.
        for (Object attachmentObj : attachments) {
            com.couchbase.lite.Attachment attachment = (com.couchbase.lite.Attachment) attachmentObj;
            object.put(attachment.getName(), readAttachment(attachment));
        }
        return object;
    }

    @Override
    public boolean isMissing(String name) {
        // checkKey is not applied here, so an underscore key can still be reported present.
        boolean missingProperty = properties.get(name) == null;
        boolean missingAttachment = true;
        for (Object attachmentObj : attachments) {
            if (name.equals(((com.couchbase.lite.Attachment) attachmentObj).getName())) {
                missingAttachment = false;
                break;
            }
        }
        return missingProperty && missingAttachment;
    }

    @Override
    public ContentList getList(String name) throws ContentException {
        // Accepts a List, converted to a JSONArray source, a ContentList, or a String that parses
        // as a JSON array. Anything else, including a missing value, raises ContentException.
        checkKey(name);
        Object value = properties.get(name);
        if (value instanceof List) {
            JSONArray array = toJsonArray((List) value);
            value = new ArrayContentSource(array);
        }
        if (value instanceof ContentList) {
            return (ContentList) value;
        }
        if (value instanceof String) {
            try {
                return new ArrayContentSource((String) value);
            } catch (JSONException e) {
                // not a JSON array, fall through
            }
        }
        throw new ContentException();
    }

    @Override
    public String getString(String name) throws ContentException {
        checkKey(name);
        Object value = properties.get(name);
        if (value == null) {
            // The loop does not stop at a match, so with duplicate names the last attachment wins.
            // A failed read leaves null and ends in ContentException.
            for (Object attachmentObj : attachments) {
                com.couchbase.lite.Attachment attachment = (com.couchbase.lite.Attachment) attachmentObj;
                if (attachment.getName().equals(name)) {
                    value = readAttachment(attachment);
                }
            }
        }
        if (value == null) {
            throw new ContentException();
        }
        return value.toString();
    }

    @Override
    public int getInt(String name) {
        // Throws for every name.
        throw new UnsupportedOperationException();
    }

    @Override
    public String optString(String name) {
        return optString(name, null);
    }

    @Override
    public String optString(String name, String fallback) {
        // getString applies the key and presence checks and reads an attachment when no property
        // exists. A property's text is returned first, otherwise the attachment's file URL.
        String text;
        try {
            text = getString(name);
        } catch (ContentException e) {
            return fallback;
        }
        Object value = properties.get(name);
        if (value != null) {
            return value.toString();
        }
        return text;
    }

    @Override
    public Object optValue(String name) {
        try {
            return getValue(name);
        } catch (ContentException e) {
            return null;
        }
    }

    /**
     * Unlike getString, this stops at the first attachment with a matching name. A property of an
     * unsupported type converts to null and is returned as null instead of raising.
     */
    public Object getValue(String name) throws ContentException {
        checkKey(name);
        Object value = properties.get(name);
        if (value != null) {
            return toJsonValue(value);
        }
        for (Object attachmentObj : attachments) {
            com.couchbase.lite.Attachment attachment = (com.couchbase.lite.Attachment) attachmentObj;
            if (attachment.getName().equals(name)) {
                return readAttachment(attachment);
            }
        }
        throw new ContentException();
    }

    private JSONObject toJsonObject(Map map) {
        JSONObject object = new JSONObject();
        for (Object entryObj : map.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObj;
            Object value = toJsonValue(entry.getValue());
            // Entries whose value converts to null are skipped, so the object never holds them.
            if (value != null) {
                try {
                    object.put((String) entry.getKey(), value);
                } catch (JSONException e) {
                    Logger.logException(e, "Could not read value from map");
                }
            }
        }
        return object;
    }

    private JSONArray toJsonArray(List value) {
        JSONArray array = new JSONArray();
        for (Object item : value) {
            Object converted = toJsonValue(item);
            // Items that convert to null are dropped and later items shift down. Example: [1, a
            // Long, 2] becomes a two-item array [1, 2].
            if (converted != null) {
                array.put(converted);
            }
        }
        return array;
    }

    /**
     * Only Integer, String, Float, Boolean and Double pass through unchanged. A Long or any other
     * type becomes null.
     */
    private Object toJsonValue(Object value) {
        if (value instanceof Integer || value instanceof String || value instanceof Float || value instanceof Boolean
                || value instanceof Double) {
            return value;
        }
        if (value instanceof Map) {
            return toJsonObject((Map) value);
        }
        if (value instanceof List) {
            return toJsonArray((List) value);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
