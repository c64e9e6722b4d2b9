package app.messaging;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Holds posted messages in order until they are taken. After close nothing more is added.
 */
public class MessageBuffer {

    private final Queue queue = new ArrayDeque();
    private boolean closed;

    public synchronized void add(Message message) {
        if (!closed) {
            queue.add(message);
        }
    }

    public synchronized void close() {
        closed = true;
        queue.clear();
    }
}
