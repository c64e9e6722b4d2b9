package app.push;

import com.google.firebase.messaging.o0_2;

/**
 * Receives token refreshes and incoming messages forwarded from push messaging.
 */
public interface FcmDelegate {
    void onTokenRefresh(String refreshedToken);

    void onMessageReceived(o0_2 remoteMessage);
}
