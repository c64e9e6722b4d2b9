package taltetro.backend;

import android.content.Context;

import app.core.ProcessorFactory;
import app.network.RequestConfig;
import app.network.ResponseType;

import rf.z_2;

public class PostRequestTask extends BackendRequestTask {
    public PostRequestTask(Context context, ProcessorFactory settings, RequestConfig backend, String baseKey, String action, ResponseType responseType) {
        super(context, settings, backend, baseKey, action, responseType);
    }

    @Override
    protected z_2 fetchResponse(String resolvedBaseUrl, String relativeUrlPart) {
        return TaltetroRequests.postRequest(resolvedBaseUrl, relativeUrlPart);
    }
}
