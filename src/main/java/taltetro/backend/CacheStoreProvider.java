package taltetro.backend;

import android.content.Context;
import android.text.TextUtils;

import app.core.AppConfig;

import se.lanteno.taltetro.backend.DefaultCacheStore;

public abstract class CacheStoreProvider {
    private static ResponseCache cacheStore;

    /**
     * Initialize a new instance of the current cache store.
     */
    private static ResponseCache createCacheStore(Context context) {
        try {
            final AppConfig config = AppConfig.loadFromAssets(context);
            if (!TextUtils.isEmpty(config.getBackendCacheProvider())) {
                // Calls the first public constructor with no arguments; it must take none, and
                // getConstructors order is unspecified.
                return (ResponseCache) Class.forName(config.getBackendCacheProvider()).getConstructors()[0].newInstance();
            }
        } catch (Exception e) {
            // Any failure, including a missing class, is rethrown unchecked.
            throw new RuntimeException(e);
        }
        return new DefaultCacheStore();
    }

    /**
     * Returns an instance of the current cache store.
     * @param context The context.
     * @return Returns an instance of the backend cache storer.
     */
    public static ResponseCache getCacheStore(Context context) {
        // Created once; the first caller's context decides the store.
        if (CacheStoreProvider.cacheStore == null) {
            CacheStoreProvider.cacheStore = CacheStoreProvider.createCacheStore(context);
        }

        return CacheStoreProvider.cacheStore;
    }
}
