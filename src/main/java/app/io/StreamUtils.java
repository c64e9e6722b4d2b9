package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the content of this input stream to the given output stream, returning
 * the number of bytes copied.
 *
 * <p> The content is not flushed or closed by this method.
 *
 * @param out The output stream, which will receive the content
 * @param bufferSize the size of the buffer, in bytes, to be used for copying
 */
public abstract class StreamUtils {

    public static final long copyStream(InputStream input, OutputStream out, int bufferSize) throws IOException {
        // A long total, so copies beyond Integer.MAX_VALUE bytes do not overflow.
        long byteCount = 0L;
        // bufferSize must be positive: with an empty buffer read returns 0, never -1, and the loop
        // does not end.
        byte[] buffer = new byte[bufferSize];
        int bytes = input.read(buffer);

        for (; bytes >= 0; bytes = input.read(buffer)) {
            out.write(buffer, 0, bytes);
            byteCount += (long) bytes;
        }

        return byteCount;
    }

}
