/*
 * Turns the attachment URI strings from an ACRA configuration into parsed Uri objects, keeping
 * their order.
 */
package app.uri;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

import org.acra.config.CoreConfiguration;

import kotlin.jvm.internal.Intrinsics;

public final class DefaultUriResolver implements UriResolver {

    @Override
    public List resolveUris(Context context, CoreConfiguration configuration) {
        // Both arguments must be non-null; a null fails the Kotlin intrinsics check with an
        // exception.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(configuration, "configuration");

        Iterable urls = (Iterable)configuration.getAttachmentUris();
        // A new list is returned on each call, empty when there are no attachment URIs.
        ArrayList uris = new ArrayList<>();

        // Entries that can not be parsed are logged and skipped
        for(String url : (Iterable<String>)urls) {
            Uri uri;
            try {
                uri = Uri.parse(url);

            } catch(Exception e) {
                ACRA.log.e(ACRA.LOG_TAG, "Failed to parse Uri " + url, e);
                uri = null;
            }

            if(uri != null) {
                uris.add(uri);
            }
        }

        return uris;
    }
}
