package app.sync;

/**
 * Listener notified with manifest entries.
 */

public interface EntryListener {

    /**
     * Receives one manifest entry per call.
     */
    void onEntry(ManifestEntry entry);
}
