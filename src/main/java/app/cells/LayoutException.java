/*
 * A checked exception carrying a message and its cause.
 */
package app.cells;

public class LayoutException extends Exception {
    public LayoutException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
