package app.utils;

import kotlin.text.StringsKt;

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

        uriString = StringsKt.replace(uriString, userInfo, "", false);
        return uriString;

    }
}
