/*
 * Reads and writes whole files as text: text is encoded to bytes and written through a
 * FileOutputStream, and reading decodes a FileInputStream through a Reader drained by
 * ReaderUtils.readAll. Each stream is closed through CloseableUtils.closeFinally, which receives
 * any failure from the body so that a close error is attached to it rather than replacing it.
 */
package app.io;

import kotlin.Unit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

abstract class FileTextKt {

    public static final void writeBytes(File file, byte[] array) throws IOException {
        FileOutputStream stream = new FileOutputStream(file);
        Throwable cause = null;

        try {
            stream.write(array);
            Unit unit = Unit.INSTANCE;
        } catch (Throwable e) {
            cause = e;
            throw e;
        } finally {
            CloseableUtils.closeFinally(stream, cause);
        }

    }

    public static final String readText(File file, Charset charset) throws FileNotFoundException {
        // If the file cannot be opened, FileNotFoundException leaves before the try, so nothing is
        // closed.
        Reader reader = new InputStreamReader(new FileInputStream(file), charset);
        Throwable cause = null;

        String text;
        try {
            text = ReaderUtils.readAll(reader);
        } catch (Throwable e) {
            cause = e;
            throw e;
        } finally {
            CloseableUtils.closeFinally(reader, cause);
        }

        return text;
    }

    // Bit 1 of mask selects the default UTF-8 charset.
    public static String readText(
            File file,
            Charset charset, int mask,
            Object defaultsMarker) throws FileNotFoundException {
        if ((mask & 1) != 0) {
            charset = kotlin.text.Charsets.UTF_8;
        }

        return readText(file, charset);
    }

    public static final void writeText(File file, String text, Charset charset) throws IOException {
        // The whole string is encoded in memory, and the file is opened only after that.
        byte[] bytes = text.getBytes(charset);
        writeBytes(file, bytes);
    }

    // Bit 2 of mask selects the default UTF-8 charset.
    public static void writeText(File file, String text, Charset charset, int mask, Object defaultsMarker) throws IOException {
        // Tests bit value 2, so a mask of 1 keeps the passed charset here.
        if ((mask & 2) != 0) {
            charset = kotlin.text.Charsets.UTF_8;
        }

        writeText(file, text, charset);
    }

}
