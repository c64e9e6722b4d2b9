/*
 * A ServiceRequest that only fetches, and possibly caches, a page and then hands the body to
 * PreloadManager, with no cache check, dialog, event or response action.
 */
package taltetro.backend;

import android.content.Context;

import app.core.ScreenMode;
import app.network.RequestConfig;

import org.json.JSONObject;
import taltetro.backend.BackendRequestTask.ServiceRequest;

public class PreloadTask extends ServiceRequest {

    private int depth;

    public PreloadTask(int depth, Context context, RequestConfig backendConfig,
                JSONObject config, String path, String body, ScreenMode navigation) {
        // path becomes the cache key that is resolved into the URL. body becomes the query, which
        // is hashed into the cache file name and sent as the request body.
        super(context, backendConfig, config, path, body, navigation);
        this.depth = depth;
    }

    @Override
    protected void handleResult(String result) {
        // The depth and the descriptor go along so the manager can start the next level.
        PreloadManager.getInstance(getActivity()).preloadItems(result, depth, getRequest());
    }

    /**
     * Left empty, so the cache is never checked first and every preload goes to the network.
     */
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String postExecuteString) {
        handleResult(postExecuteString);
    }
}
