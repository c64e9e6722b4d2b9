package app.messaging;

/**
 * A message posted to a MessageRouter; onQueued is called once it is in the router's buffer.
 */
public interface Message {

    void onQueued();
}
