/*
 * Checked exception for cell and layout configuration errors, optionally wrapping a cause.
 */
package app.cells;

public class CellConfigException extends Exception {

    public CellConfigException(String message) {
        super(message);
    }

    public CellConfigException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
