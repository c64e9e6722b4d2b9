/*
 * Checked exception that carries only a message.
 */
package app.sync;

public class SyncException extends Exception {

    public SyncException(String message) {
        super(message);
    }
}
