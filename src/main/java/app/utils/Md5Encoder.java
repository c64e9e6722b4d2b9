/*
 * Produces the Base64 text of the MD5 digest of a string's UTF-8 bytes, with flags passed straight
 * to android.util.Base64.
 */
package app.utils;

import android.util.Base64;

import java.security.MessageDigest;

public final class Md5Encoder {

    public static final Md5Encoder INSTANCE = new Md5Encoder();

    public final String base64Encode(String str, int flags) {
        String encoded = Base64.encodeToString(INSTANCE.md52(str), flags);
        return encoded;
    }

    private final byte[] md52(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = str.getBytes(kotlin.text.Charsets.UTF_8);
            // The digest is always 16 bytes, so the Base64 text is 24 characters before any
            // newline the flags add, ending in '==' unless NO_PADDING is set.
            byte[] data = digest.digest(bytes);
            return data;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private Md5Encoder() {
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
