package se.lanteno.taltetro;

import android.content.Context;

import java.io.IOException;

import app.core.ProcessorFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * A request processor that can also take the JSON data of the source a request is made for.
 */
public interface ExtendedRequestProcessor extends ProcessorFactory {

    Response processRequest(OkHttpClient client, Request request, Context context, JSONObject data) throws IOException;
}
