package app.core;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;

/**
 * Reads a config resource off the main thread and hands the parsed object to the listener. A
 * config that can't be read or parsed is logged and not delivered.
 */
public class ConfigLoadTask extends AsyncTask<String, Void, JSONObject> {

    public interface Listener {
        void onConfigLoaded(JSONObject config);
    }

    private final Context context;
    private final Listener listener;

    public ConfigLoadTask(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected JSONObject doInBackground(String... names) {
        try {
            return new JSONObject(new ResourceAccess(context).readString(names[0]));
        } catch (IOException e) {
            Logger.error(e, "Could not read config %s", names[0]);
        } catch (JSONException e) {
            Logger.error(e, "Config %s is not a valid JSONObject", names[0]);
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject config) {
        if (config != null) {
            listener.onConfigLoaded(config);
        }
    }
}
