/*
 * Pairs a Content item with its position in a list, forwarding every Content read to the wrapped
 * item unchanged. Equality and hash code depend only on the wrapped item, so wrappers of equal
 * items at different positions compare equal. The position, read through getPosition, is the only
 * value the wrapper adds.
 */
package app.ui2;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.content.Content;
import app.content.ContentException;
import app.content.ContentList;

/**
 * A simple delegate for a Jsonable item. This is used when
 * adding things like the position
 */
public class ItemWrapper implements Content {

    /** The actual item */
    private Content delegate;
    /** The position */
    private int position;

    /**
     * The position is stored as given, with no range check.
     */
    public ItemWrapper(Content delegate, int position) {
        this.delegate = delegate;
        this.position = position;
    }

    @Override
    public Content getDocument(String path) {
        return this.delegate.getDocument(path);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return this.delegate.toJson();
    }

    @Override
    public boolean isMissing(String path) {
        return this.delegate.isMissing(path);
    }

    @Override
    public ContentList getList(String path) throws ContentException {
        return this.delegate.getList(path);
    }

    @Override
    public Object getValue(String path) {
        return this.delegate.getValue(path);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ItemWrapper that = (ItemWrapper) o;
        return this.delegate.equals(that.delegate);
    }

    @Override
    public String optString(String path, String def) {
        return this.delegate.optString(path, def);
    }

    @Override
    public String getString(String path) {
        return this.delegate.getString(path);
    }

    @Override
    public int getInt(String path) {
        return this.delegate.getInt(path);
    }

    @Override
    public int hashCode() {
        // Hashing only the delegate matches equals, which also ignores the position.
        return Objects.hash(this.delegate);
    }

    /**
     * Performs the same lookup as getString, under a signature that declares ContentException.
     */
    public String requireString(String path) throws ContentException {
        return this.delegate.getString(path);
    }

    /**
     * Returns the position of this item in the list.
     *
     * @return the position
     */
    public int getPosition() {
        return position;
    }
}
