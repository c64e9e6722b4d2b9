/*
 * Stores and reads cached HTTP responses as named files and answers whether an entry exists and
 * whether it is fresh or stale.
 */
package taltetro.backend;

import android.content.Context;

import java.io.InputStream;

/**
 * A file cache for HTTP responses.
 */

public interface ResponseCache {

    void write(Context context, String filename, InputStream inputStream, int statusCode, int format, int contentLength);

    InputStream read(Context context, String filename);

    boolean exists(Context context, String filename);

    /**
     * The callers in BackendRequestTask test isFresh first and call isStale only when it returns
     * false.
     */
    boolean isFresh(Context context, String filename);

    boolean isStale(Context context, String filename);

    void remove(Context context, String filename);
}
