package app.ui;

import android.net.Uri;
import android.view.View;

import java.util.Set;

/**
 * A UriCommand describes a command that can be handled. This is a backend
 * to the UriCommandRouter.
 */
public interface UriCommand {
    /**
     * Raw Set; UriCommandRouter reads each element as a String command name.
     */
    Set getCommands();
    /**
     * Receives the whole URI, though routing chose this command by its last path segment.
     */
    void handle(View view, Uri uri);
}
