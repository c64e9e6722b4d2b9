/*
 * Public entry points for the package-private FileTextKt mask overloads, passing every argument
 * through unchanged, so callers outside app.io get the same UTF-8 defaulting and close handling.
 */
package app.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;

public abstract class FileTextUtils {

    public static String readText(File file, Charset charset, int mask, Object defaultsMarker)
            throws FileNotFoundException {
        return FileTextKt.readText(file, charset, mask, defaultsMarker);
    }

    public static void writeText(File file, String text, Charset charset, int mask, Object defaultsMarker)
            throws IOException {
        FileTextKt.writeText(file, text, charset, mask, defaultsMarker);
    }

}
