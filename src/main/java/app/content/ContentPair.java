/*
 * Reads two Content objects as one with first-wins precedence. Each accessor asks holder which
 * side has the key, then hands the whole call to that side. When neither side has the key, the
 * strict getters throw ContentException, optString returns the fallback and getValue returns null.
 * toJson copies the second side and then the first, so shared top-level keys keep the first side's
 * values. Equality and hash compare both sides in order.
 */
package app.content;

import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two content objects read as one. A key is looked up in the first, then in the second, so the
 * first one's values win. Either side may be null.
 */
public class ContentPair implements Content {

    private final Content first;
    private final Content second;

    public ContentPair(Content first, Content second) {
        this.first = first;
        this.second = second;
    }

    /**
     * The side that holds a value under key, or null when neither does.
     */
    private Content holder(String key) {
        // For first {a:1} and second {a:2, b:3}, key a resolves to first and b to second; a key in
        // neither gives null.
        if (first != null && !first.isMissing(key)) {
            return first;
        }
        if (second != null && !second.isMissing(key)) {
            return second;
        }
        return null;
    }

    @Override
    public Content getDocument(String key) {
        Content holder = holder(key);
        if (holder == null) {
            throw new ContentException();
        }
        // A value of the wrong kind in the holder is not retried in the other side; the holder's
        // own getter decides whether to throw.
        return holder.getDocument(key);
    }

    @Override
    public ContentList getList(String key) throws ContentException {
        Content holder = holder(key);
        if (holder == null) {
            throw new ContentException();
        }
        return holder.getList(key);
    }

    @Override
    public boolean isMissing(String key) {
        return holder(key) == null;
    }

    @Override
    public String getString(String key) throws ContentException {
        Content holder = holder(key);
        if (holder == null) {
            throw new ContentException();
        }
        return holder.getString(key);
    }

    @Override
    public String optString(String key, String fallback) {
        Content holder = holder(key);
        return holder != null ? holder.optString(key, fallback) : fallback;
    }

    @Override
    public Object getValue(String key) {
        Content holder = holder(key);
        return holder != null ? holder.getValue(key) : null;
    }

    @Override
    public int getInt(String key) {
        Content holder = holder(key);
        if (holder == null) {
            throw new ContentException();
        }
        return holder.getInt(key);
    }

    /**
     * A new object with the second side's keys, overwritten by the first side's.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        // Second is written before first so the first side's puts overwrite it; merging is
        // shallow, so a nested object under a shared key comes whole from the first side.
        for (Content side : new Content[]{second, first}) {
            if (side == null) {
                continue;
            }
            JSONObject json = side.toJson();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, json.get(key));
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContentPair that = (ContentPair) o;
        return Objects.equals(first, that.first) && Objects.equals(second, that.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}
