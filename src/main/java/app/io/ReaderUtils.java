/*
 * Drains a Reader into a Writer through a fixed char buffer and counts the characters moved;
 * readAll builds on this to collect a reader's whole content into a String. Neither stream is
 * closed here, and any checked IOException escapes undeclared through sneakyThrow.
 */
package app.io;

import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Copies this reader to the given writer, returning the number of characters copied.
 *
 * @return the number of characters copied
 */
public abstract class ReaderUtils {

    public static final long copyReader(Reader reader, Writer out, int bufferSize) {
        try {
            long charsCopied = 0L;
            char[] buffer = new char[bufferSize];
            int chars = reader.read(buffer);

            // read returns -1 at end of input, ending the loop.
            for (; chars >= 0; chars = reader.read(buffer)) {
                out.write(buffer, 0, chars);

                charsCopied += (long) chars;
            }

            return charsCopied;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static long copyReader(Reader reader, Writer out, int bufferSize, int mask, Object defaultsMarker) {
        if ((mask & 2) != 0) {
            bufferSize = 8192;
        }

        return copyReader(reader, out, bufferSize);
    }

    public static final String readAll(Reader reader) {
        StringWriter buffer = new StringWriter();
        // A bufferSize of 0 with mask 2 picks the 8192-char default buffer.
        copyReader(reader, buffer, 0, 2, null);
        String text = buffer.toString();
        return text;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
