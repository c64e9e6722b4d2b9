/*
 * Adapts the SQLite-backed document store to the DocumentStoreProvider contract. openStore hands
 * out a new DefaultDocumentStoreProvider on each call. getStoreId and reset each build a
 * DocumentStore for the given config: the first returns its getLast value, and the second passes
 * it to StoreDeltaParser.updateStore.
 */
package se.lanteno.taltetro.store;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;

import app.store.DocumentStoreProvider;
import app.store.StoreConfig;
import app.store.StoreDeltaParser;

import app.content.ConfigRequest;

/**
 * Uses document store DefaultDocumentStoreProvider
 */
public class DefaultDocumentStore implements DocumentStoreProvider {

    private final Context appContext;

    public DefaultDocumentStore(Context context) {
        // Holds the application context so later DocumentStore instances are not tied to the
        // caller's context.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public ConfigRequest openStore(Context context, StoreConfig config) {
        return new DefaultDocumentStoreProvider(context, config);
    }

    @Override
    public String getStoreId(StoreConfig config) {
        DocumentStore documentStore = new DocumentStore(appContext, config);
        return documentStore.getLast();
    }

    @Override
    public void reset(StoreConfig config) throws IOException, JSONException {
        StoreDeltaParser deltaParser = new StoreDeltaParser();
        deltaParser.updateStore(appContext, new DocumentStore(appContext, config), config);
    }
}
