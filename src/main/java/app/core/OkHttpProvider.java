/*
 * Lazily builds and caches two shared OkHttp clients. The base client has 60-second read and write
 * timeouts. The app client is derived from it and adds full request and response body logging
 * through Timber in debuggable builds. Later calls return the cached objects, so the context
 * passed to the first getClient call decides whether logging is on.
 */
package app.core;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import app.util.ActivityUtils;

public final class OkHttpProvider {
    public static final OkHttpProvider INSTANCE = new OkHttpProvider();
    private static okhttp3.OkHttpClient client;

    private static okhttp3.OkHttpClient baseClient;

    public static final okhttp3.OkHttpClient getClient(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        if (client != null) {
            return client;
        } else {
            // newBuilder keeps the base client's timeouts and shares its connection pool and
            // dispatcher.
            okhttp3.OkHttpClient.Builder builder = getBaseClient().newBuilder();
            if (ActivityUtils.isDebuggable(context)) {
                okhttp3.logging.HttpLoggingInterceptor interceptor = new okhttp3.logging.HttpLoggingInterceptor(OkHttpProvider::logHttp);
                interceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(interceptor);
            }

            client = builder.build();
            return client;
        }
    }

    private static final void logHttp(String it) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        timber.log.Timber.tag("OkHttp").d(it);
    }

    public static final okhttp3.OkHttpClient getBaseClient() {
        if (baseClient != null) {
            return baseClient;
        } else {
            okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
            builder.readTimeout(60L, TimeUnit.SECONDS);
            builder.writeTimeout(60L, TimeUnit.SECONDS);
            baseClient = builder.build();
            return baseClient;
        }
    }

    private OkHttpProvider() {
    }
}
