/*
 * Sends a GET to the resolved base URL through the BackendRequestTask flow, which handles caching,
 * headers and result broadcasting.
 */
package taltetro.backend;

import android.content.Context;

import app.core.ProcessorFactory;
import app.network.RequestConfig;
import app.network.ResponseType;

import org.json.JSONObject;

import okhttp3.Request;

public class GetRequestTask extends BackendRequestTask {
    public GetRequestTask(Context context,ProcessorFactory settings, RequestConfig backend, String baseKey, String action, ResponseType responseType, JSONObject requestConfig) {

        super(context, settings, backend, baseKey, action, responseType, requestConfig);
    }

    @Override
    protected Request fetchResponse(String resolvedBaseUrl, String relativeUrlPart) {
        // relativeUrlPart is not used here, so the URL is the resolved base URL alone.
        return TaltetroRequests.getRequest(resolvedBaseUrl);
    }
}
