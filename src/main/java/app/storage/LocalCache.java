/*
 * Contract for an app-private file cache. Callers store streams under names the implementation
 * returns, and can write, read, check, locate, rename, remove and clear files, always passing a
 * Context. LocalCacheFactory chooses the implementation.
 */
package app.storage;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public interface LocalCache {
  void remove(Context context, String uriPath) throws IOException;

  boolean exists(Context context, String filename);

  String getPath(Context context, String filename);

  /**
   * Returns the stored entry's name, which CacheStore later passes as the source name to rename.
   */
  String store(Context context, InputStream inputStream) throws IOException;

  boolean rename(Context context, String filename, String newName);

  void clear(Context context);

  void write(Context context, String fileName, InputStream inputStream) throws IOException;

  InputStream read(Context context, String fileName, boolean shouldRemove) throws FileNotFoundException;

  Uri getUri(Context context, String fileName) throws FileNotFoundException;
}
