/*
 * Fetches a full update for one store source over HTTP into that source's cache file, then has the
 * matching store rebuild itself from it. `runUpdate` clears the cache file, calls `download`,
 * looks up the `DocumentStoreProvider` by source name through `StoreManager`, and calls `reset`
 * with the source. Any failure along the way reaches the caller as an `IOException`.
 */
package se.lanteno.taltetro.store;

import android.content.Context;

import app.core.AppConfig;
import app.core.IoUtils;
import app.core.ProcessorFactory;
import app.store.DocumentStoreProvider;
import app.store.StoreConfig;
import app.store.StoreManager;
import app.util.StringUtils;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.logging.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class UpdateDownloader {

    /**
     * The request comes from `source.createRequest` and is executed by the processor that
     * `appConfig` creates; the body is streamed straight into the cache file.
     */
    private static void download(Context context, AppConfig appConfig, OkHttpClient httpClient,
                                 StoreConfig source) throws IOException {

        long start = System.currentTimeMillis();
        ProcessorFactory processorFactory = appConfig.createProcessor();

        InputStream input = null;
        FileOutputStream output = null;

        try {
            Response response = processorFactory.createProcessor(httpClient, source.createRequest(context, appConfig));
            ResponseBody body = response.body();

            // A non-success status or a missing body closes the response and fails with the status
            // code, before any file is opened.
            if (!response.isSuccessful() || body == null) {
                response.close();
                throw new IOException(String.format("Update request failed, status code %s", response.code()));
            }

            // The formatted size is used only in the debug log line.
            String size = StringUtils.formatFileSize(body.contentLength());

            Logger.debug("Downloading update for " + source + ": " + size);

            input = body.byteStream();
            output = new FileOutputStream(source.getCacheFile(context));
            IoUtils.copy(input, output);
        } finally {
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(output);

            Logger.debug("Update (" + source + ") request took " + (System.currentTimeMillis() - start) + " ms.");
        }

    }


    /**
     * The cache file is deleted before the download and again afterwards, so store.reset reads
     * only this download and no file is left behind on success or failure.
     */
    protected static void runUpdate(Context context, AppConfig appConfig, OkHttpClient httpClient, StoreConfig source)
            throws IOException {


        try {
            // make sure no leftovers are there
            source.deleteCache(context);

            download(context, appConfig, httpClient, source);

            StoreManager mgr = StoreManager.getInstance(context);
            DocumentStoreProvider store = mgr.getStore(source.getName());

            store.reset(source);
        } catch (Exception e) {
            // The new exception keeps the message of `e` but takes `e`'s own cause, not `e`, as
            // its cause.
            IOException error = new IOException(e.getMessage());
            error.initCause(e.getCause());

            throw error;
        } finally {
            // Runs after success and after failure alike.
            source.deleteCache(context);
        }
    }
}
