/*
 * Callback with a single string argument; LocalizationManager implements it by reloading all its
 * messages.
 */
package app.core;

public interface MessagesListener {
    void onMessagesChanged(String key);
}
