/*
 * Firebase service that gets a delegate from FcmDelegateFactory in onCreate and forwards each
 * message and new token to it; both callbacks depend on onCreate having run first.
 */
package se.lanteno.taltetro.push.fcm;

import app.push.FcmDelegate;
import app.push.FcmDelegateFactory;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMMessagingService extends FirebaseMessagingService {

    private FcmDelegate delegate;

    @Override
    public void onCreate() {
        super.onCreate();
        delegate = FcmDelegateFactory.getDelegate(getApplicationContext());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        delegate.onMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        delegate.onTokenRefresh(token);
    }
}
