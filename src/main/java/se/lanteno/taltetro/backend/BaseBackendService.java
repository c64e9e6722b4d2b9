/*
 * Base class for the backend services: keeps a JSON table of named backends and turns an intent's
 * backend extra into a RequestConfig. The table is built in onCreate and rebuilt whenever
 * ResourceAccess reports changed messages. Each rebuild merges the "backends" config, then adds
 * default backends and data object URLs.
 */
package se.lanteno.taltetro.backend;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import app.core.MessagesListener;
import app.core.ResourceAccess;

import app.network.RequestConfig;

import app.util.ConfigLoader;

import taltetro.backend.TaltetroRequests;

import org.json.JSONObject;

import app.logging.Logger;

public abstract class BaseBackendService extends Service implements MessagesListener {
  private static final String KEY = "a";
  private JSONObject backends;

  @Override
  public IBinder onBind(Intent intent) {
    return null;  // We are not bindable.
  }

  protected RequestConfig getBackend(Intent intent) {
    if (backends == null) {
      Logger.error("Backends is null");
      return null;
    }
    String name = intent.getStringExtra("se.lanteno.taltetro-backend");

    // Example: an extra "shop" that is not in the table logs an error and falls back to "default";
    // an absent or empty extra falls back without logging. With no "default" entry the result is
    // null.
    if (name == null || !backends.has(name)) {
      if (!TextUtils.isEmpty(name)) {
        Logger.error("Could not find backend: %s", name);
      }
      name = backends.has("default") ? "default" : null;  // Either default or null.
      if (name == null) {
        return null;
      }
    }

    // The entry's string form, which is JSON text for a nested object, becomes the RequestConfig
    // source.
    return new RequestConfig(backends.optString(name), null);
  }

  protected String getPath(Intent intent) {
    return intent.getStringExtra("se.lanteno.taltetro-path");
  }

  protected void reloadConfiguration() {
    backends = ConfigLoader.loadMergedObject("backends", null, new ResourceAccess(this, getTag()));
    // An empty object lets the default backends and data object URLs still be added when no
    // backends config exists.
    if (backends == null) {
      backends = new JSONObject();
    }
    backends = TaltetroRequests.addDefaultBackends(this, backends);
    backends = TaltetroRequests.addDataObjectUrls(this, backends);
  }

  protected abstract String getTag();

  @Override
  public void onCreate() {
    super.onCreate();

    reloadConfiguration();

    ResourceAccess.registerListener(this, this, getTag());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    ResourceAccess.unregisterListener(this, getTag());
  }

  @Override
  public void onMessagesChanged(String tag) {
    reloadConfiguration();
  }
}
