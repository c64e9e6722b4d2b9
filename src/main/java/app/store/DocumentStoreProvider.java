/*
 * Pluggable document store that StoreManager creates by class name; getStoreId feeds the
 * Last-Event-ID request header.
 */
package app.store;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;

import app.content.ConfigRequest;

public interface DocumentStoreProvider {

    void init(Context application);

    ConfigRequest openStore(Context context, StoreConfig config);

    String getStoreId(StoreConfig config);

    void reset(StoreConfig config) throws IOException, JSONException;
}
