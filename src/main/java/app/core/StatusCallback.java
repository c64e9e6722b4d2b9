/*
 * Callback receiving a numeric status paired with a message.
 */
package app.core;

public interface StatusCallback {
    void onStatus(int status, String message);
}
