package app.uri;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import diagnostics.ErrorReporter;

import config.Config;

import ve.l_2;

public final class DefaultUriResolver implements UriResolver {

    @Override
    public List resolveUris(Context context, Config configuration) {
        l_2.e(context, "context");
        l_2.e(configuration, "configuration");

        // Every URL must be a String; any other element fails the cast in the loop.
        Iterable urls = (Iterable)configuration.getUrls();
        ArrayList uris = new ArrayList<>();

        // Entries that can not be parsed are logged and skipped
        for(String url : (Iterable<String>)urls) {
            Uri uri;
            try {
                uri = Uri.parse(url);

            } catch(Exception e) {
                ErrorReporter.logger.log(ErrorReporter.tag, "Failed to parse Uri " + url, e);
                uri = null;
            }

            // A failed parse leaves uri null and is skipped, so the result is always a new list,
            // possibly empty.
            if(uri != null) {
                uris.add(uri);
            }
        }

        return uris;
    }
}
