/*
 * Serves named resources from a ResourceAccess cache that is bound to a random per-instance
 * session id. Image files come back as byte arrays, JSON files as JsonContent or
 * ArrayContentSource, and anything else as a string. register keeps one downstream listener and
 * subscribes this object to ResourceAccess change notices under the session id. Each notice
 * replaces the cache with a fresh ResourceAccess and forwards an empty path to the listener, and
 * unregister drops both the subscription and the listener.
 */
package se.lanteno.taltetro.content;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import app.core.IoUtils;
import app.core.MessagesListener;
import app.core.ResourceAccess;

import org.json.JSONException;

import app.content.ArrayContentSource;
import app.content.ConfigRequest;
import app.content.JsonContent;

public class DefaultContentProvider implements ConfigRequest, MessagesListener {

    private final Context appContext;
    private MessagesListener listener;
    private ResourceAccess cache;
    /**
     * The cache and the change subscription use this same id, which ties them to one instance.
     */
    private final String sessionId = UUID.randomUUID().toString();

    public DefaultContentProvider(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        this.cache = new ResourceAccess(appContext, sessionId);
    }

    private boolean isImage(String item) {
        // The check is case-insensitive, so "Photo.JPG" counts as an image.
        item = item.toLowerCase();
        return (item.endsWith(".png") || item.endsWith(".jpg") || item.endsWith(".jpeg") || item.endsWith(".gif"));
    }

    private boolean isJson(String item) {
        return item.toLowerCase().endsWith(".json");
    }

    @Override
    public Uri getUri(String uri) throws FileNotFoundException {
        return cache.getUri(uri);
    }

    @Override
    public void register(MessagesListener listener) {
        this.listener = listener;
        ResourceAccess.registerListener(appContext, this, sessionId);
    }

    @Override
    public Object getContent(String item) throws IOException {
        if (item == null) {
            return null;
        }
        if (item.startsWith("data-items://")) {
            String[] parts = item.split(":\\/\\/");
            if (parts.length > 1) {
                item = parts[1];
            }
        }
        if (isImage(item)) {
            InputStream is = null;
            try {
                is = cache.openStream(item);
                return IoUtils.readBytes(is);
            } finally {
                // The stream is closed whether or not readBytes succeeds.
                IoUtils.closeQuietly(is);
            }
        } else {
            String content = cache.readString(item);
            if (isJson(item)) {
                try {
                    // A JSON object is tried first, then an array. If both fail, the IOException
                    // is built from the object-parse error, not the array one.
                    return new JsonContent(content);
                } catch (JSONException e) {
                    try {
                        return new ArrayContentSource(content);
                    } catch (JSONException e2) {
                        throw IoUtils.toIOException(e);
                    }
                }
            } else {
                return content;
            }
        }
    }

    @Override
    public boolean exists(String item) {
        return cache.isAvailable(item);
    }

    @Override
    public void unregister() {
        ResourceAccess.unregisterListener(appContext, sessionId);
        listener = null;
    }

    @Override
    public void onMessagesChanged(String path) {
        // A fresh ResourceAccess replaces the old one so later reads see the changed data. The
        // listener is passed an empty path, not the path received.
        cache = new ResourceAccess(appContext, sessionId);
        if (listener != null) {
            listener.onMessagesChanged("");
        }
    }
}
