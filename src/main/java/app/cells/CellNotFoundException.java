/*
 * Checked exception thrown when a requested cell id has no loaded configuration.
 */
package app.cells;

public class CellNotFoundException extends Exception {

    public CellNotFoundException(String message) {
        super(message);
    }

}
