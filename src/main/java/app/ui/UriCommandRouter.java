/*
 * Dispatches a Uri to the command registered under its last path segment. For example, a Uri
 * ending in /play goes to the command that lists "play".
 */
package app.ui;

import android.net.Uri;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class UriCommandRouter {
    private final Map commands = new LinkedHashMap();

    public final void route(View view, Uri request) {
        String key = request.getLastPathSegment();
        UriCommand command = (UriCommand) commands.get(key);

        if (command != null) {
            command.handle(view, request);
        } else {
            // An unmatched segment only logs a warning, and the view is left untouched.
            timber.log.Timber.w("Unsupported command: %s", key);
        }
    }

    public final void register(UriCommand command) {
        // A later registration under the same name replaces the earlier one.
        for (String commandName : (Set<String>) command.getCommands()) {
            commands.put(commandName, command);
        }
    }
}
