/*
 * Stages streams in the shared local cache under names the cache generates, and maps each target
 * name to its stored name. renameAll then renames each stored file to its target, forgets all
 * entries and clears the cache. The cache comes from LocalCacheFactory on every call.
 */
package app.storage;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CacheStore {
  private static final String TAG = "c";
  /**
   * Maps a target name to the name returned by store; the concurrent map allows put from several
   * threads.
   */
  private final ConcurrentMap entries;
  private final Context context;

  public CacheStore(Context context) {
    this.context = context;
    this.entries = new ConcurrentHashMap();
  }

  public void renameAll() {
    for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) entries.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      // Arguments are the stored name, then the target name; a failed rename is only logged.
      boolean didRename = LocalCacheFactory.getCache(context).rename(context, value, key);
      if (!didRename) {
        Log.e(TAG, "Failed to rename file: " + key);
      }
    }
    // Entries are dropped whether or not each rename succeeded, and the cache is cleared
    // afterwards.
    entries.clear();
    clearCache();
  }

  public void clearCache() {
    LocalCacheFactory.getCache(context).clear(context);
  }

  public void put(String target, InputStream inputStream) throws IOException {
    String value = LocalCacheFactory.getCache(context).store(context, inputStream);
    // Reusing a target replaces its stored name, so the earlier stored file is never renamed.
    entries.put(target, value);
  }
}
