package app.sync;

/**
 * Listener interface used to track progress of a transfer operation.
 */
public interface ProgressListener {

    /**
     * Reports transfer progress as a count of received bytes.
     */
    void onProgress(long bytesReceived);
}
