package app.link;

import android.net.Uri;
import android.text.TextUtils;

/**
 * An http(s) link to a web app. The key names the web app without query and fragment, so every
 * link into the same app shares it.
 */
public class AppLink {

    private final Uri uri;

    private AppLink(Uri uri) {
        this.uri = uri;
    }

    /**
     * Null when the link has no http or https scheme or no host.
     */
    public static AppLink parse(String link) {
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        if (!("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) || TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        return new AppLink(uri);
    }

    public String getKey() {
        String path = uri.getPath() != null ? uri.getPath() : "";
        return uri.getScheme() + "://" + uri.getEncodedAuthority() + path;
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
