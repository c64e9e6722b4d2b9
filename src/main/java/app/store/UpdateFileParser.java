/*
 * Streams a store's cached update file and hands each operation object to applyOperation, which
 * subclasses define. Afterwards the store is notified that it changed. Jackson reads token by
 * token, so the whole file is not held as one tree, and each operation is converted into an
 * org.json object.
 */
package app.store;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MappingJsonFactory;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.core.IoUtils;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.store.DocumentStore;

public abstract class UpdateFileParser {

    private static final String TAG = "dk.a";

    public void updateStore(Context context, DocumentStore store, StoreConfig config) throws JSONException, IOException {
        long time = System.currentTimeMillis();

        File updateFile = config.getCacheFile(context);
        // A missing cache file throws here, before the try, so neither the timing log nor the
        // notification happens.
        FileInputStream fis = new FileInputStream(updateFile);
        try {
            JsonParser jp = new MappingJsonFactory().createParser(new BufferedInputStream(fis));

            // Skip the first three tokens of the document
            jp.nextToken();
            jp.nextToken();
            jp.nextToken();

            JsonToken token;
            // Only START_OBJECT tokens are read as operations. readValueAsTree consumes the whole
            // object, so objects nested inside it are not visited on their own.
            while(null != (token = jp.nextToken())) {
                if (JsonToken.START_OBJECT.equals(token)) {
                    JsonNode node = jp.readValueAsTree();
                    applyOperation(store, new JSONObject(node.toString()));
                }
            }
        } finally {
            IoUtils.closeQuietly(fis);
            Log.d(TAG, String.format("Update parsing took %s ms.", System.currentTimeMillis() - time));
        }

        // This is reached only if every operation succeeded. A failure skips the notification,
        // even though earlier operations are already applied.
        store.notifyChanged(context);
    }

    protected abstract void applyOperation(DocumentStore store, JSONObject operation) throws JSONException;
}
