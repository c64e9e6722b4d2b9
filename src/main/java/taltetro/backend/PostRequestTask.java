/*
 * Sends a POST through the BackendRequestTask flow, using the resolved base URL and the first task
 * parameter; requestConfig stays null.
 */
package taltetro.backend;

import android.content.Context;

import app.core.ProcessorFactory;
import app.network.RequestConfig;
import app.network.ResponseType;

import okhttp3.Request;

public class PostRequestTask extends BackendRequestTask {
    public PostRequestTask(Context context, ProcessorFactory settings, RequestConfig backend, String baseKey, String action, ResponseType responseType) {
        super(context, settings, backend, baseKey, action, responseType);
    }

    @Override
    protected Request fetchResponse(String resolvedBaseUrl, String relativeUrlPart) {
        // The relative part goes into postRequest's second argument, the slot RequestBodyBuilder
        // fills with a body string.
        return TaltetroRequests.postRequest(resolvedBaseUrl, relativeUrlPart);
    }
}
