package app.content;

import android.net.Uri;

import java.io.IOException;

import app.core.MessagesListener;

/**
 * A content source: reads content items by name or URI, and tells a listener when they change.
 * ConfigLoader picks the source for a page or cell.
 */
public interface ConfigRequest {

    Uri getUri(String item) throws IOException;

    /**
     * The listener hears about changes to the items read through this source until unregister.
     */
    void register(MessagesListener listener);

    /**
     * A Content, a ContentList, the bytes of an image or plain text; null when there is nothing.
     */
    Object getContent(String item) throws IOException;

    boolean exists(String item) throws IOException;

    void unregister();
}
