package app.badge;

/**
 * Thrown when no LauncherBadge supports the current home launcher.
 */
public class LauncherUnsupportedException extends Exception {

    public LauncherUnsupportedException(String message) {
        super(message);
    }

    public LauncherUnsupportedException(String message, Throwable cause) {
        super(message, cause);
    }
}
