/*
 * Checked exception that carries only a message, raised for component failures.
 */
package app.component;

public class ComponentException extends Exception {

    public ComponentException(String message) {
        super(message);
    }
}
