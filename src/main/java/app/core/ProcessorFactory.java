package app.core;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs a request with the given client. AppConfig.createProcessor picks the implementation.
 */
public interface ProcessorFactory {
    Response createProcessor(OkHttpClient client, Request request) throws IOException;
}
