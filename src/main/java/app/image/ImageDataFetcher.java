/*
 * Downloads an image for Glide as an InputStream. loadData builds an OkHttp request from the
 * ImageSource2's URL and headers, has the ProcessorFactory execute it, and passes the response
 * body's stream to the callback. The stream is kept so cleanup can close it once Glide is done
 * with it. cancel only sets a flag, which loadData checks before executing the request.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import app.core.IoUtils;
import app.core.ProcessorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import app.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import se.lanteno.taltetro.ExtendedRequestProcessor;

public class ImageDataFetcher implements DataFetcher<InputStream>
{
    private final OkHttpClient client;
    private final ImageSource2 model;
    /**
     * Null until a response succeeds; it is set just before onDataReady.
     */
    private InputStream stream;
    /**
     * Set by cancel and never cleared, so after a cancel every later loadData call fails at once.
     */
    private boolean cancelled;
    private final ProcessorFactory processorFactory;

    private final Context context;

    public ImageDataFetcher(Context context, ProcessorFactory processorFactory, OkHttpClient client,
        ImageSource2 model)
    {
        this.client = client;
        this.model = model;
        this.processorFactory = processorFactory;
        this.context = context;
    }

    @Override
    public Class<InputStream> getDataClass()
    {
        return InputStream.class;
    }

    @Override
    public void cleanup()
    {
        IoUtils.closeQuietly(stream);
    }

    @Override
    public void cancel()
    {
        cancelled = true;
    }

    @Override
    public DataSource getDataSource()
    {
        return DataSource.REMOTE;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback)
    {
        if (cancelled)
        {
            callback.onLoadFailed(new Exception("Already cancelled"));

            return;
        }

        Request.Builder requestBuilder = new Request.Builder().url(model.toStringUrl());

        for (Map.Entry<String, String> header : model.getHeaders().entrySet())
            requestBuilder.addHeader(header.getKey(), header.getValue());

        // Checked again after the headers are copied, the last point before the request is
        // executed.
        if (cancelled) {
            callback.onLoadFailed(new Exception("Already cancelled"));

            return;
        }
        
        Request request = requestBuilder.build();

        Response response;

        try
        {
            // The extended path runs only when the factory also implements
            // ExtendedRequestProcessor and the source carries JSON. A source built with null JSON
            // always goes through createProcessor.
            if (processorFactory instanceof ExtendedRequestProcessor && model.getJsonData() != null)
            {
                response = ((ExtendedRequestProcessor) processorFactory).processRequest(client,
                    request, context, model.getJsonData());
            }
            else
            {
                response = processorFactory.createProcessor(client, request);
            }
        }
        catch (Exception e)
        {
            // Exceptions from either path, runtime ones included, are logged and reported as an
            // IOException that keeps the cause.
            Logger.error(e, "Could not fetch image");

            callback.onLoadFailed(new IOException("Could not fetch image", e));

            return;
        }

        ResponseBody body = response.body();

        // A non-2xx status or a missing body fails the load. The body is closed first so its
        // connection is released, and the message gives the URL and the HTTP reason phrase.
        if (!response.isSuccessful() || body == null)
        {
            if (body != null)
                body.close();

            callback.onLoadFailed(new IOException("Could not load: " + model.toStringUrl()
                + " (" + response.message() + ")"));

            return;
        }

        stream = body.byteStream();
        callback.onDataReady(stream);
    }
}
