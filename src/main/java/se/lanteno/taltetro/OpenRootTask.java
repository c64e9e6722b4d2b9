/*
 * Loads the optional openaction object from root.json on a background thread and runs it on the
 * main thread once loading finishes. doInBackground builds the Action and onPostExecute hands it
 * to runOpenAction. A missing openaction or a read or parse failure yields null, and a null result
 * is skipped.
 */
package se.lanteno.taltetro;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import app.core.ResourceAccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the open action from the root.json file and runs it.
 */
public class OpenRootTask extends AsyncTask {
    private static final String TAG = "h";
    private final Context context;

    public OpenRootTask(Context context) {
        this.context = context;
    }

    protected Action loadOpenAction(Void... params) {
        try {
            ResourceAccess resourceAccess = new ResourceAccess(context);
            String rootData = resourceAccess.readString("root.json");
            JSONObject root = new JSONObject(rootData);
            JSONObject openaction = root.optJSONObject("openaction");
            if (openaction == null) {
                return null;
            }
            Action actionDescription = new Action.ActionBuilder().fromJson(context, openaction, null).build(context);
            return actionDescription;
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse root.json");
        } catch (IOException e) {
            Log.e(TAG, "Failed to resolve open action", e);
        }
        return null;
    }

    protected void runOpenAction(Action action) {
        if (action != null) {
            action.execute(context);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadOpenAction();
    }

    @Override
    protected void onPostExecute(Object result) {
        runOpenAction((Action) result);
    }

}
