/*
 * Lazily creates one shared LocalCache: the class named by the asset-loaded AppConfig when it is
 * set, otherwise DefaultLocalCache.
 */
package app.storage;

import android.content.Context;
import android.text.TextUtils;

import app.core.AppConfig;

import se.lanteno.taltetro.local.DefaultLocalCache;

public abstract class LocalCacheFactory {

  private static LocalCache instance;

  @SuppressWarnings("unchecked")
  private static LocalCache createCache(Context applicationContext) {
    try {
      final AppConfig appConfig = AppConfig.loadFromAssets(applicationContext);
      if (!TextUtils.isEmpty(appConfig.getLocalCache())) {
        final Class<? extends LocalCache> cacheClass = (Class<? extends LocalCache>) Class.forName(appConfig.getLocalCache());
        // The first entry from getConstructors() is invoked with no arguments, so the named class
        // must expose a public no-argument constructor in that position.
        return (LocalCache) cacheClass.getConstructors()[0].newInstance();
      }
    }
    catch (Exception e) {
      // Any failure loading the config or building the class surfaces as an unchecked exception,
      // with no fallback to the default cache.
      throw new RuntimeException(e);
    }
    return new DefaultLocalCache();
  }

  /**
   * Synchronization ensures concurrent first calls create only one instance; only the first
   * caller's context is used for creation, and later contexts are ignored.
   */
  public static synchronized LocalCache getCache(Context applicationContext) {
    if (instance == null) {
      instance = createCache(applicationContext);
    }
    return instance;
  }
}
