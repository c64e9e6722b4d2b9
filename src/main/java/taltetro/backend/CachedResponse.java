/*
 * Packs a response's status code, format and content length into a 12-byte big-endian header
 * placed in front of the body bytes, and unpacks that layout again. The four-argument constructor
 * builds the packed stream; the one-argument constructor reads such a stream back. getBody
 * therefore returns the packed bytes in the first case and only the body in the second.
 */
package taltetro.backend;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import app.core.IoUtils;

/**
 * A cached response retrieved from a remote URL.
 *
 */
public class CachedResponse {
    private static final String TAG = CachedResponse.class.getSimpleName();

    private int statusCode;
    private int format;
    private int contentLength;
    private InputStream body;

    public CachedResponse(InputStream inputStream, int statusCode, int format, int contentLength) {
        this.statusCode = statusCode;
        this.format = format;
        this.contentLength = contentLength;
        try {
            byte[] body = IoUtils.readBytes(inputStream);

            // Three 4-byte ints fill the header. For status 200, format 1 and length 5, the output
            // is 17 bytes with the body starting at offset 12.
            ByteBuffer buffer = ByteBuffer.allocate(12);
            buffer.putInt(statusCode);
            buffer.putInt(format);
            buffer.putInt(contentLength);
            byte[] metaData = buffer.array();

            byte[] fullBody = concat(metaData, body);
            this.body = new ByteArrayInputStream(fullBody);

        } catch (IOException e) {
            // On a read failure the three fields are still set, but body stays null.
            Log.e(TAG, "Unable to convert inputStream to byte array");
        }
    }

    private byte[] concat(byte[] metaData, byte[] body) {
        int totalLength = metaData.length + body.length;
        byte[] output = new byte[totalLength];
        System.arraycopy(metaData, 0, output, 0, metaData.length);
        System.arraycopy(body, 0, output, metaData.length, body.length);
        return output;
    }

    public InputStream getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getFormat() {
        return format;
    }

    public int getContentLength() {
        return contentLength;
    }

    public CachedResponse(InputStream inputStream) {
        try {
            byte[] convStream = IoUtils.readBytes(inputStream);

            // Expects at least the 12 header bytes the other constructor writes. The body stream
            // starts at offset 12 and covers the remaining bytes.
            ByteBuffer buff = ByteBuffer.wrap(convStream, 0, 12);

            statusCode = buff.getInt();
            format = buff.getInt();
            contentLength = buff.getInt();

            body = new ByteArrayInputStream(convStream, 12, convStream.length - 12);
        } catch (IOException e) {
            Log.e(TAG, "Unable to convert inputStream to byte array");
        }
    }
}
