/*
 * Callbacks for a refreshed FCM token and for an incoming FCM message.
 */
package app.push;

import com.google.firebase.messaging.RemoteMessage;

public interface FcmDelegate {
    void onTokenRefresh(String refreshedToken);

    void onMessageReceived(RemoteMessage remoteMessage);
}
