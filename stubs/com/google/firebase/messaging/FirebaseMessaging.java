// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging): the served one
// gets its token from Google Play services and Google's servers, which don't run here. This one
// keeps the auto-init flag and hands out a token made on this device, so registration goes on to
// the app's own backend. The rest of firebase-messaging (FirebaseMessagingService, RemoteMessage)
// is the served library.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString();
    private boolean autoInitEnabled;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
