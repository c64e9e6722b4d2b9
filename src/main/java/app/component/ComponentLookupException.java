package app.component;

/**
 * Thrown when no component can be found or created for a name.
 */
public class ComponentLookupException extends ComponentException {

    public ComponentLookupException(String message) {
        super(message);
    }
}
