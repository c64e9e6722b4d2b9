package app.core;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import app.activity.ActivityUtils;

public final class OkHttpProvider {
    public static final OkHttpProvider INSTANCE = new OkHttpProvider();
    private static rf.x_2 client;

    private static rf.x_2 baseClient;

    /**
     * Built once and then cached. Later calls ignore the context, so the debuggable check uses the
     * first context. Starts from the getBaseClient() settings.
     */
    public static final rf.x_2 getClient(Context context) {
        ve.l_2.e(context, "context");
        if (client != null) {
            return client;
        } else {
            rf.x_2.a_2 builder = getBaseClient().x();
            // Debuggable builds add a logging interceptor at level BODY.
            if (ActivityUtils.isDebuggable(context)) {
                eg.a_2 interceptor = new eg.a_2(OkHttpProvider::logHttp);
                interceptor.c(eg.a_2.a_3.BODY);
                builder.a(interceptor);
            }

            client = builder.b();
            return client;
        }
    }

    private static final void logHttp(String it) {
        ve.l_2.e(it, "it");
        yk.a_2.a.s("OkHttp").a(it);
    }

    /**
     * Built once with two 60-second settings and no logging interceptor.
     */
    public static final rf.x_2 getBaseClient() {
        if (baseClient != null) {
            return baseClient;
        } else {
            rf.x_2.a_2 builder = new rf.x_2.a_2();
            builder.G(60L, TimeUnit.SECONDS);
            builder.H(60L, TimeUnit.SECONDS);
            baseClient = builder.b();
            return baseClient;
        }
    }

    private OkHttpProvider() {
    }
}
