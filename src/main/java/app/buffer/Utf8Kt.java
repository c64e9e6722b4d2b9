/*
 * Decodes UTF-8 to turn a code point count into a UTF-16 char offset, rejecting malformed input
 * and most control characters along the way, and parses hex digits in either case. The public
 * methods are thin entry points over private helpers, and one more copies part of a byte string's
 * data into a buffer.
 */
package app.buffer;

import kotlin.Unit;

import okio.Buffer;
import okio.ByteString;

import kotlin.jvm.internal.Intrinsics;

public abstract class Utf8Kt {
    /**
     * Lowercase hex digits indexed by their value.
     */
    private static final char[] HEX_DIGIT_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    // Returns the number of UTF-16 chars before code point indexLimit, or -1 when a control,
    // replacement or malformed sequence is met first.
    private static final int utf8CodePointIndex(byte[] bytes, int indexLimit) {
        int nextCodePointIndex;
        // codePointIndex counts the code points decoded, byteIndex is the next byte to read, and
        // charIndex is the UTF-16 length decoded so far; the result is charIndex at the moment
        // codePointIndex reaches indexLimit.
        int codePointIndex = 0;
        int byteIndex = 0;
        int charIndex = 0;
        while (byteIndex < bytes.length) {
            byte leadByte = bytes[byteIndex];
            if (leadByte >= 0) {
                int asciiNextIndex = codePointIndex + 1;
                // The limit check comes before validation, so a control character right at
                // indexLimit does not reject the prefix before it.
                if (codePointIndex == indexLimit) {
                    return charIndex;
                }
                // Control characters are rejected, except '\n' and '\r'.
                if (leadByte != 10 && leadByte != 13 && (leadByte >= 0 && leadByte < 32 || 127 <= leadByte && leadByte < 160)) {
                    return -1;
                }
                if (leadByte == 65533) {
                    return -1;
                }
                charIndex += leadByte < 65536 ? 1 : 2;
                byteIndex++;
                // Consumes the run of ASCII bytes that follows, without going back through the
                // multi-byte dispatch; it stops at the first byte with the high bit set.
                while (true) {
                    codePointIndex = asciiNextIndex;
                    if (byteIndex >= bytes.length) {
                        break;
                    }
                    byte asciiByte = bytes[byteIndex];
                    if (asciiByte < 0) {
                        break;
                    }
                    byteIndex++;
                    asciiNextIndex = codePointIndex + 1;
                    if (codePointIndex == indexLimit) {
                        return charIndex;
                    }
                    if (asciiByte != 10 && asciiByte != 13 && (asciiByte >= 0 && asciiByte < 32 || 127 <= asciiByte && asciiByte < 160)) {
                        return -1;
                    }
                    if (asciiByte == 65533) {
                        return -1;
                    }
                    charIndex += asciiByte < 65536 ? 1 : 2;
                }
                // codePointIndex was already advanced inside the ASCII loop, so the shared update
                // at the bottom is skipped.
                continue;
            } else {
                // Shifting the signed lead byte right by 5 leaves -2 only for the pattern
                // 110xxxxx, marking a two-byte sequence; shifts of 4 and 3 below test for 1110xxxx
                // and 11110xxx the same way.
                if (leadByte >> 5 == -2) {
                    int secondIndex = byteIndex + 1;
                    if (bytes.length <= secondIndex) {
                        // A cut-off or malformed sequence is fatal unless the limit has already
                        // been reached, in which case the chars counted so far are returned.
                        return codePointIndex == indexLimit ? charIndex : -1;
                    }
                    byte secondByte = bytes[secondIndex];
                    // Continuation bytes must have the form 10xxxxxx.
                    if ((secondByte & 192) != 128) {
                        return codePointIndex == indexLimit ? charIndex : -1;
                    }
                    // XOR with the constant removes the marker bits that the signed bytes bring
                    // in, leaving the code point bits of both bytes.
                    int codePoint = (secondByte ^ 3968) ^ (leadByte << 6);
                    // Values under 128 are overlong encodings of ASCII.
                    if (codePoint < 128) {
                        return codePointIndex == indexLimit ? charIndex : -1;
                    }
                    nextCodePointIndex = codePointIndex + 1;
                    if (codePointIndex == indexLimit) {
                        return charIndex;
                    }
                    if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && codePoint < 32 || 127 <= codePoint && codePoint < 160)) {
                        return -1;
                    }
                    if (codePoint == 65533) {
                        return -1;
                    }
                    charIndex += codePoint < 65536 ? 1 : 2;
                    Unit unit = Unit.INSTANCE;
                    byteIndex += 2;
                } else if (leadByte >> 4 == -2) {
                    int thirdIndex = byteIndex + 2;
                    if (bytes.length <= thirdIndex) {
                        return codePointIndex == indexLimit ? charIndex : -1;
                    }
                    byte secondByte = bytes[byteIndex + 1];
                    if ((secondByte & 192) != 128) {
                        return codePointIndex == indexLimit ? charIndex : -1;
                    }
                    byte thirdByte = bytes[thirdIndex];
                    if ((thirdByte & 192) != 128) {
                        return codePointIndex == indexLimit ? charIndex : -1;
                    }
                    int codePoint = ((thirdByte ^ (-123008)) ^ (secondByte << 6)) ^ (leadByte << 12);
                    // A three-byte form must encode at least 2048 and must not fall in the
                    // surrogate range 55296–57343.
                    if (codePoint < 2048) {
                        return codePointIndex == indexLimit ? charIndex : -1;
                    }
                    if (55296 <= codePoint && codePoint < 57344) {
                        return codePointIndex == indexLimit ? charIndex : -1;
                    }
                    nextCodePointIndex = codePointIndex + 1;
                    if (codePointIndex == indexLimit) {
                        return charIndex;
                    }
                    if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && codePoint < 32 || 127 <= codePoint && codePoint < 160)) {
                        return -1;
                    }
                    if (codePoint == 65533) {
                        return -1;
                    }
                    charIndex += codePoint < 65536 ? 1 : 2;
                    Unit unit = Unit.INSTANCE;
                    byteIndex += 3;
                } else if (leadByte >> 3 == -2) {
                    int fourthIndex = byteIndex + 3;
                    if (bytes.length <= fourthIndex) {
                        return codePointIndex == indexLimit ? charIndex : -1;
                    }
                    byte secondByte = bytes[byteIndex + 1];
                    if ((secondByte & 192) != 128) {
                        return codePointIndex == indexLimit ? charIndex : -1;
                    }
                    byte thirdByte = bytes[byteIndex + 2];
                    if ((thirdByte & 192) != 128) {
                        return codePointIndex == indexLimit ? charIndex : -1;
                    }
                    byte fourthByte = bytes[fourthIndex];
                    if ((fourthByte & 192) != 128) {
                        return codePointIndex == indexLimit ? charIndex : -1;
                    }
                    int codePoint = ((((fourthByte ^ 3678080) ^ (thirdByte << 6)) ^ (secondByte << 12)) ^ (leadByte << 18));
                    // A four-byte form must stay at or below 1114111, the highest Unicode code
                    // point, and must encode at least 65536.
                    if (codePoint > 1114111) {
                        return codePointIndex == indexLimit ? charIndex : -1;
                    }
                    if (55296 <= codePoint && codePoint < 57344) {
                        return codePointIndex == indexLimit ? charIndex : -1;
                    }
                    if (codePoint < 65536) {
                        return codePointIndex == indexLimit ? charIndex : -1;
                    }
                    nextCodePointIndex = codePointIndex + 1;
                    if (codePointIndex == indexLimit) {
                        return charIndex;
                    }
                    if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && codePoint < 32 || 127 <= codePoint && codePoint < 160)) {
                        return -1;
                    }
                    if (codePoint == 65533) {
                        return -1;
                    }
                    // Code points from 65536 up take a surrogate pair, two UTF-16 chars. Example:
                    // for an emoji followed by 'a' with indexLimit 1, the emoji adds 2 and the
                    // check at 'a' returns 2.
                    charIndex += codePoint < 65536 ? 1 : 2;
                    Unit unit = Unit.INSTANCE;
                    byteIndex += 4;
                } else {
                    // Any other lead byte, a stray continuation byte or 11111xxx, is invalid.
                    if (codePointIndex == indexLimit) {
                        return charIndex;
                    }
                    return -1;
                }
            }
            codePointIndex = nextCodePointIndex;
        }
        // Running out of bytes returns the full char length, also when indexLimit exceeds the
        // number of code points.
        return charIndex;
    }

    public static final int hexDigitValue(char character) {
        return parseHexDigit(character);
    }

    public static final char[] getHexDigitChars() {
        return HEX_DIGIT_CHARS;
    }

    /**
     * Returns the char offset after the first codePointCount code points, or -1 if the bytes are
     * rejected before that point.
     */
    public static final int codePointOffset(byte[] bytes, int codePointCount) {
        return utf8CodePointIndex(bytes, codePointCount);
    }

    /**
     * Writes byteCount bytes of the byte string's data, starting at offset, into buffer.
     */
    public static final void writeTo(ByteString byteString, Buffer buffer, int offset, int byteCount) {
        Intrinsics.checkNotNullParameter(byteString, "<this>");
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        buffer.write(byteString.getData$okio(), offset, byteCount);
    }

    /**
     * Accepts 0–9, a–f and A–F (':', 'g' and 'G' are the first characters past each range) and
     * throws IllegalArgumentException for anything else. Example: 'c' and 'C' both give 12.
     */
    private static final int parseHexDigit(char character) {
        if ('0' <= character && character < ':') {
            return character - '0';
        }
        boolean isUpperHex = false;
        if ('a' <= character && character < 'g') {
            return (character - 'a') + 10;
        }
        if ('A' <= character && character < 'G') {
            isUpperHex = true;
        }
        if (isUpperHex) {
            return (character - 'A') + 10;
        }
        throw new IllegalArgumentException("Unexpected hex digit: " + character);
    }
}
