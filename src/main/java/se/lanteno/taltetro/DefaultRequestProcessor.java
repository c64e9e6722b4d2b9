/*
 * Runs each request synchronously on the given OkHttp client, blocking the calling thread; the
 * caller owns the returned Response and must close it.
 */
package se.lanteno.taltetro;

import app.core.ProcessorFactory;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DefaultRequestProcessor implements ProcessorFactory {

    @Override
    public Response createProcessor(OkHttpClient client, Request request) throws IOException {
        // Returns the result of execute() on client.newCall(request).
        return client.newCall(request).execute();
    }

}
