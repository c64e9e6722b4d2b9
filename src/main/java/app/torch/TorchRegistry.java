package app.torch;

/**
 * Holds the TorchControl of the camera that is currently scanning, if any.
 */
public abstract class TorchRegistry {

    private static TorchControl current;

    public static synchronized void register(TorchControl control) {
        current = control;
    }

    public static synchronized void unregister() {
        current = null;
    }
}
