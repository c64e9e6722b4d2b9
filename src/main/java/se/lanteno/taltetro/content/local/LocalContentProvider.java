/*
 * Answers content queries against LocalContentStore, parsing each URI string into a ContentQuery
 * with QueryUriParser. register passes its listener to GroupRegistry under this instance's random
 * session id. Each content fetch also queues the query's host under that id, and unregister
 * removes the registrations for it. URIs that fail to parse are logged and give null content or
 * false existence. getUri always throws.
 */
package se.lanteno.taltetro.content.local;

import app.localcontent.ContentQuery;
import app.localcontent.InvalidUriException;
import app.localcontent.LocalContentStore;
import app.localcontent.QueryUriParser;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.core.MessagesListener;
import app.sync.GroupRegistry;

import java.io.IOException;
import java.util.UUID;

import app.content.ConfigRequest;

public class LocalContentProvider implements ConfigRequest {

    private static final String TAG = LocalContentProvider.class.getSimpleName();
    private final Context context;
    private final String sessionId = UUID.randomUUID().toString();

    public LocalContentProvider(Context context) {
        // Keeps the application context, so the provider does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
    }

    @Override
    public Uri getUri(String name) throws IOException {
        throw new IOException("getUri not implemented for " + TAG + ", yet.");
    }

    @Override
    public void register(MessagesListener listener) {
        GroupRegistry.register(context, listener, sessionId);
    }

    @Override
    public Object getContent(String uri) {
        try {
            ContentQuery query = QueryUriParser.parse(uri);
            // Only getContent queues the host; exists does not, so an existence check on its own
            // registers nothing.
            GroupRegistry.queueRegistration(context, sessionId, query.getHost());
            return LocalContentStore.getInstance(context).query(query);
        } catch (InvalidUriException e) {
            Log.e(TAG, "Could not fetch content for query: " + uri);
            return null;
        }
    }

    @Override
    public boolean exists(String uri) {
        try {
            ContentQuery query = QueryUriParser.parse(uri);
            return LocalContentStore.getInstance(context).hasResults(query);
        } catch (InvalidUriException e) {
            Log.e(TAG, "Could not fetch content for query: " + uri);
            return false;
        }
    }

    @Override
    public void unregister() {
        GroupRegistry.unregister(context, sessionId);
    }
}
