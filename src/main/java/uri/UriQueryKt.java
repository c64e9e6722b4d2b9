/*
 * Reads a Uri query parameter as an Integer: "12" gives 12, while a missing key or a value like
 * "1.5" gives null.
 */
package uri;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public abstract class UriQueryKt {
    public static final Integer getQueryInteger(Uri uri, String key) {
        Intrinsics.checkNotNullParameter(uri, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        String s = uri.getQueryParameter(key);
        if (s != null) {
            return StringsKt.toIntOrNull(s);
        }
        return null;
    }
}
