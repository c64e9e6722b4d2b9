package app.core;

/**
 * Told when the installation configuration has been loaded again.
 */
public interface ConfigListener {
    void onConfigChanged();
}
