/*
 * Android started service that turns each incoming intent into one backend request run off the
 * main thread, or into a configuration reload. onStartCommand reads the body, tag, return type and
 * cache settings from the intent extras. It takes a processor factory from AppConfig, and the
 * intent action then chooses a GET task, a POST task or a reload. Backend lookup and the
 * reloadable backend table come from BaseBackendService. Before a task starts, a TaskCanceller is
 * armed with the timeout of the backend the intent names.
 */
package se.lanteno.taltetro.backend;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import app.core.ProcessorFactory;
import app.core.AppConfig;

import app.network.RequestConfig;
import app.network.ResponseType;

import org.json.JSONException;
import org.json.JSONObject;

import taltetro.backend.TaskCanceller;
import taltetro.backend.BackendRequestTask;
import taltetro.backend.GetRequestTask;
import taltetro.backend.PostRequestTask;

import se.lanteno.taltetro.DefaultRequestProcessor;

public class BackendService extends BaseBackendService {
  private static final String TAG = BackendService.class.getSimpleName();

  @Override
  protected String getTag() {
    return TAG;
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
    final String action = intent.getAction();
    String body = intent.getStringExtra("se.lanteno.taltetro-body");
    String tag = intent.getStringExtra("se.lanteno.taltetro-tag");
    // Return type and cache config can be null. Make sure we default to string return type.
    ResponseType returnType = (ResponseType) intent.getSerializableExtra("returnType");

    String cacheConfigStr = intent.getStringExtra("se.lanteno.taltetro-cacheConfig");
    // A missing or unparsable cache config leaves this null; the parse error is only logged and
    // the request still goes ahead.
    JSONObject cacheConfig = null;
    try {
      cacheConfig = cacheConfigStr != null ? new JSONObject(cacheConfigStr) : null;
    } catch (JSONException e) {
      Log.e(TAG, "Cache config got corrupted", e);
    }
    if (returnType == null) returnType = ResponseType.STRING;

    ProcessorFactory factory;
    try {
      AppConfig config = AppConfig.load(this);
      factory = config.createProcessor();
    } catch (IOException e) {
      Log.e(TAG, "Could not read config, using default request processor", e);
      factory = new DefaultRequestProcessor();
    }

    BackendRequestTask task = null;

    if ("se.lanteno.taltetro-get".equals(action)) {
      task = new GetRequestTask(this, factory, getBackend(intent), getPath(intent), tag, returnType, cacheConfig);
    } else if ("se.lanteno.taltetro-post".equals(action)) {
      // POST tasks are built without the cache config, so only GET requests can use it.
      task = new PostRequestTask(this, factory, getBackend(intent), getPath(intent), tag, returnType);
    } else if ("se.lanteno.taltetro-reload-configuration".equals(action)) {
      // A reload creates no task, so nothing is executed or cancelled; an unknown action likewise
      // does nothing.
      reloadConfiguration();
    }

    if (task != null) {
      RequestConfig backend = getBackend(intent);
      TaskCanceller canceller = new TaskCanceller(task);
      canceller.scheduleCancel(backend.getTimeout());

      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, body);
    }

    // With START_NOT_STICKY, Android does not recreate the service after its process is killed
    // just to redeliver this intent.
    return START_NOT_STICKY;
  }
}
