// Stand-in for com.google.android.gms.common.api.GoogleApiClient (play-services-base) as the location
// stand-in (stubs/com/google/android/gms/location/) needs it: connecting has nothing to reach, as its
// one API is Android's own LocationManager, so connect() reports onConnected on the main looper.
// play-services-base stays served (firebase-messaging and ML Kit need it); this source is compiled
// over the served class of the same name in target/classes, so it is the one compiled against and
// loaded. The served library's own clients extend it (hence abstract, with a public constructor),
// and its callback interfaces extend the served internal ones, as they do there.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class GoogleApiClient {

    public interface ConnectionCallbacks extends com.google.android.gms.common.api.internal.ConnectionCallbacks {
    }

    public interface OnConnectionFailedListener extends com.google.android.gms.common.api.internal.OnConnectionFailedListener {
    }

    public abstract Context getContext();

    public abstract boolean isConnected();

    public abstract void connect();

    public abstract void disconnect();

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /** The stand-in's only API, LocationServices.API, needs no set-up of its own. */
        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /** The stand-in's connection can't fail, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new LocalClient(context, callbacks);
        }
    }

    /** The client Builder makes. */
    private static final class LocalClient extends GoogleApiClient {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean connecting;
        private boolean connected;

        LocalClient(Context context, List<ConnectionCallbacks> callbacks) {
            this.context = context;
            this.callbacks = callbacks;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        /** Connects later on the main looper, as the real client does; a client connecting or connected stays so. */
        @Override
        public void connect() {
            if (connecting || connected) {
                return;
            }
            connecting = true;
            handler.post(() -> {
                connecting = false;
                connected = true;
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            handler.removeCallbacksAndMessages(null);
            connecting = false;
            connected = false;
        }
    }
}
