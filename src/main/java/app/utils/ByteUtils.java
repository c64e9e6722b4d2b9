/*
 * Reads a byte as unsigned, so (byte) -1 gives 255.
 */
package app.utils;

public abstract class ByteUtils {

    public static final int toUnsignedInt(byte value) {
        return value & 0xff;
    }

}
