/*
 * File-based response cache with one file per key in a taltetroCache folder under the app cache
 * directory. isCacheValid gates every lookup: it parses the file through CachedResponse and
 * deletes entries that have expired or cannot be read. Only then do isFresh, isStale, exists and
 * read look at the entry. Each age check adds values from the parsed entry to the file's
 * last-modified time, counted as milliseconds.
 */
package se.lanteno.taltetro.backend;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.core.IoUtils;

import taltetro.backend.ResponseCache;
import taltetro.backend.CachedResponse;

public class DefaultCacheStore implements ResponseCache {
  private static final String TAG = DefaultCacheStore.class.getSimpleName();

  @Override
  public boolean isStale(Context context, String key) {
    if (isCacheValid(context, key)) {
      try {
        File file = getCacheFile(context, key);
        CachedResponse response = readMetadata(file);
        // Example: for a file modified at T with status code 1000 and content length 2000, this is
        // true until T+3000 ms.
        return System.currentTimeMillis() < (file.lastModified() + response.getStatusCode() + response.getContentLength());
      } catch (IOException e) {
        Log.e(TAG, e.getMessage());
      }
    }
    return false;
  }

  @Override
  public boolean exists(Context context, String key) {
    if (isCacheValid(context, key)) {
      try {
        File file = getCacheFile(context, key);
        CachedResponse response = readMetadata(file);
        // Uses the same sum as isStale, but with getFormat in place of getContentLength.
        return System.currentTimeMillis() < (file.lastModified() + response.getStatusCode() + response.getFormat());
      } catch (IOException e) {
        Log.e(TAG, e.getMessage());
      }
    }
    return false;
  }

  @Override
  public void remove(Context context, String key) {
    File file = new File(getCacheDir(context), key);
    // Deletes without checking validity; the result of delete is discarded, so a missing file is
    // silently ignored.
    file.delete();
  }

  @Override
  public void write(Context context, String key, InputStream body, int staleSeconds, int saveSeconds, int imageQuality) {
    try {
      // I/O failures are logged and swallowed, so callers get no signal that the entry was not
      // stored.
      writeEntry(context, key, body, staleSeconds, saveSeconds, imageQuality);
    } catch (IOException e) {
      Log.e(TAG, e.getMessage());
    }
  }

  @Override
  public boolean isFresh(Context context, String key) {
    if (isCacheValid(context, key)) {
      try {
        File file = getCacheFile(context, key);
        CachedResponse response = readMetadata(file);
        // Only the status code value is added here, e.g. valid until T+1000 ms for a status code
        // of 1000.
        return System.currentTimeMillis() < (file.lastModified() + response.getStatusCode());
      } catch (IOException e) {
        Log.e(TAG, e.getMessage());
      }
    }
    return false;
  }

  @Override
  public InputStream read(Context context, String key) {
    try {
      if (isCacheValid(context, key)) {
        File file = getCacheFile(context, key);
        CachedResponse response = readMetadata(file);

        return response.getBody();
      }
    } catch (IOException e) {
      Log.e(TAG, e.getMessage());
    }
    return null;
  }

  public boolean isCacheValid(Context context, String key) {
    File file = new File(getCacheDir(context), key);
    if (!file.canRead()) {
      return false;
    }

    try {
      CachedResponse cacheEntry = readMetadata(file);
      // Example: status code 1000, format 5000 and content length 2000 give 1000 + 5000 = 6000 ms
      // past the last modification.
      int expires = cacheEntry.getStatusCode() + Math.max(cacheEntry.getFormat(), cacheEntry.getContentLength());
      boolean expired = System.currentTimeMillis() > file.lastModified() + expires;

      if (expired) {
        // Expired files are deleted here, so any check on an old key also removes it.
        remove(context, key);
        return false;
      }
      return true;

    } catch (IOException e) {
      // An entry whose metadata cannot be read is deleted as well, not kept.
      remove(context, key);
      return false;
    }
  }

  protected File getCacheDir(Context context) {
    File dir = new File(context.getCacheDir(), "taltetroCache");
    // Created on every call so that writeEntry can open a file in it; the result of mkdirs is
    // ignored.
    dir.mkdirs();
    return dir;
  }

  protected CachedResponse readMetadata(File file) throws FileNotFoundException {
    InputStream input = new FileInputStream(file);
    try {
      return new CachedResponse(input);
    } finally {
      IoUtils.closeQuietly(input);
    }
  }

  protected File getCacheFile(Context context, String key) throws FileNotFoundException {
    File file = new File(getCacheDir(context), key);
    if (!file.canRead()) {
      // Callers catch this as an IOException and return false or null.
      throw new FileNotFoundException("No such file: " + file.getName());
    }
    return file;
  }

  protected void writeEntry(Context context, String key, InputStream body,
                            int staleSeconds, int saveSeconds, int imageQuality)
      throws IOException {
    File file = new File(getCacheDir(context), key);
    // Opening the stream creates or truncates the file before the body is parsed, so an entry with
    // a null body leaves an empty file.
    OutputStream output = new FileOutputStream(file);
    try {
      CachedResponse cacheEntry = new CachedResponse(body, staleSeconds, saveSeconds, imageQuality);
      if (cacheEntry.getBody() != null) {
        output.write(IoUtils.readBytes(cacheEntry.getBody()));
      }
    } finally {
      output.close();
    }
  }
}
