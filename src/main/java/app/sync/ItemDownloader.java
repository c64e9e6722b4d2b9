package app.sync;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import app.core.AppConfig;
import app.core.IoUtils;
import app.storage.CacheStore;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import se.lanteno.taltetro.sync.SyncService;

/**
 * Downloads one data item of a sync batch into the shared cache and reports the entry to the
 * listener when it is in place. A failed download is only logged, so the entry is left out of
 * the batch and fetched again later.
 */
public class ItemDownloader implements Runnable {

    private final OkHttpClient client;
    private final EntryListener listener;
    private final ManifestEntry entry;
    private final CacheStore cache;
    private final AppConfig config;

    public ItemDownloader(OkHttpClient client, EntryListener listener, ManifestEntry entry, CacheStore cache, AppConfig config) {
        this.client = client;
        this.listener = listener;
        this.entry = entry;
        this.cache = cache;
        this.config = config;
    }

    @Override
    public void run() {
        try {
            // The name is form-encoded for the URL, as for single items.
            String url = config.getDataItemUrl(URLEncoder.encode(entry.getName(), "UTF-8"));
            Request.Builder builder = new Request.Builder().url(url)
                .header("Authorization", config.getBasicAuth())
                .header("X-Installation-Identifier", config.getInstallationId());
            SyncService.addHeaders(builder);

            Response response = config.createProcessor().createProcessor(client, builder.build());
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException(String.format("Failed to fetch data \"%s\", got response code %s",
                    entry, response.code()));
            }

            // Quotes are removed from the etag; an absent one keeps the entry's etag.
            String etag = response.header("Etag");
            if (!TextUtils.isEmpty(etag)) {
                entry.setEtag(etag.replace("\"", ""));
            }

            ResponseBody body = response.body();
            if (body != null) {
                InputStream stream = null;
                try {
                    stream = body.byteStream();
                    cache.put(entry.getName(), stream);
                } finally {
                    IoUtils.closeQuietly(stream);
                }
            }
            listener.onEntry(entry);
        } catch (IOException | IllegalArgumentException e) {
            timber.log.Timber.e(e, "Failed to download data item: %s", entry.getName());
        }
    }
}
