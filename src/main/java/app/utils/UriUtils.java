package app.utils;

import df.g_2;

import java.net.URI;

public final class UriUtils {

    public static final UriUtils INSTANCE = new UriUtils();

    private UriUtils() {
    }

    public final String stripUserInfo(URI uri) {
        String uriString;
        String userInfo;
        // Without user info the string is returned as is.
        if (uri.getUserInfo() == null) {
            uriString = uri.toString();
            return uriString;
        }

        uriString = uri.toString();
        // Raw user info matches the encoded form in toString. The "@" is included so the separator
        // goes too.
        userInfo = uri.getRawUserInfo() + "@";

        uriString = g_2.y(uriString, userInfo, "", false, 4, null);
        return uriString;

    }
}
