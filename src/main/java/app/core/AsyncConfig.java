package app.core;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.UUID;

import org.json.JSONObject;

/**
 * A "config-" resource loaded off the main thread and watched for updates. Each load, the first
 * and every one after a change of the resource, is delivered through getConfig until stop.
 */
public class AsyncConfig implements MessagesListener, ConfigLoadTask.Listener {

    private final Context context;
    private final String name;
    private final String instanceId = UUID.randomUUID().toString();
    private final MutableLiveData<JSONObject> config = new MutableLiveData<>();

    public AsyncConfig(Context context, String name) {
        this.context = context.getApplicationContext();
        this.name = name;
        ResourceAccess.registerListener(this.context, this, instanceId);
        ResourceAccess.watchResource(this.context, instanceId, name);
        load();
    }

    private void load() {
        new ConfigLoadTask(context, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name);
    }

    public LiveData<JSONObject> getConfig() {
        return config;
    }

    @Override
    public void onConfigLoaded(JSONObject loaded) {
        config.setValue(loaded);
    }

    /**
     * Only a change of the watched resource loads it again.
     */
    @Override
    public void onMessagesChanged(String key) {
        if (instanceId.equals(key)) {
            load();
        }
    }

    public void stop() {
        ResourceAccess.unregisterListener(context, instanceId);
    }
}
