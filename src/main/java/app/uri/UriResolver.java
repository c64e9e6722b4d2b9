/*
 * Resolves the attachment Uris for a report from the app context and its ACRA configuration.
 */
package app.uri;

import android.content.Context;

import java.util.List;

import org.acra.config.CoreConfiguration;

public interface UriResolver {

    List resolveUris(Context context, CoreConfiguration configuration);

}
