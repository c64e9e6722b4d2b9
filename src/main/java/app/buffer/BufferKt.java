/*
 * Provides byte-level helpers over okio buffers, whose data sits in a ring of segments, each
 * readable from pos up to limit. Range matching and the option trie walk read segment arrays
 * directly: they step to segment.next on reaching a limit, and the trie walk treats a return to
 * the head as the end of buffered data. Line reading goes through Buffer's own read and skip calls
 * and is the only helper that consumes bytes. A lowercase hex digit table is exposed for
 * formatting.
 */
package app.buffer;

import java.io.EOFException;

import okio._JvmPlatformKt;
import okio.Buffer;
import okio.Options;
import okio.Segment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Helpers operating on {@link Buffer} and its segments.
 */
public abstract class BufferKt {
    /**
     * Lowercase hex digits as UTF-8 bytes, so index n holds the byte for digit value n; built once
     * in the static initializer.
     */
    private static final byte[] hexBytes;

    public static final byte[] getHexBytes() {
        return hexBytes;
    }

    static {
        hexBytes = _JvmPlatformKt.asUtf8ToByteArray("0123456789abcdef");
    }

    /**
     * Returns whether bytes[bytesOffset, bytesLimit) equals the data starting at segmentPos,
     * following next links whenever the position reaches a segment's limit. The chain must hold at
     * least bytesLimit - bytesOffset bytes from there, and an empty range returns true without
     * reading anything.
     */
    public static final boolean rangeEquals(Segment segment, int segmentPos, byte[] bytes, int bytesOffset, int bytesLimit) {
        Intrinsics.checkNotNullParameter(segment, "segment");
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        int segmentLimit = segment.limit;
        byte[] segmentData = segment.data;
        for (int index = bytesOffset; index < bytesLimit; index++) {
            if (segmentPos == segmentLimit) {
                Segment nextSegment = segment.next;
                // A null next means the chain ran out before the range did; checkNotNull throws
                // rather than reading past the data.
                Intrinsics.checkNotNull(nextSegment);
                segment = nextSegment;
                segmentData = nextSegment.data;
                segmentPos = segment.pos;
                segmentLimit = segment.limit;
            }
            if (segmentData[segmentPos] != bytes[index]) {
                return false;
            }
            segmentPos++;
        }
        return true;
    }

    // Reads up to the newline position, dropping a preceding '\r' if present.
    public static final String readUtf8Line(Buffer buffer, long newline) throws EOFException {
        Intrinsics.checkNotNullParameter(buffer, "<this>");
        String line;
        // newline is the index of the '\n' byte, and only a positive index has a byte before it,
        // so a line starting with '\n' skips the '\r' check.
        if (newline > 0L) {
            long carriageReturnPos = newline - 1L;
            // Example: for buffer "ab\r\n" with newline 3, byte 2 is '\r' (13), so "ab" is read
            // and skip(2) consumes "\r\n".
            if (buffer.getByte(carriageReturnPos) == 13) {
                line = buffer.readUtf8(carriageReturnPos);
                buffer.skip(2L);
                return line;
            }
        }
        line = buffer.readUtf8(newline);
        buffer.skip(1L);
        return line;
    }

    // Walks the options trie over the buffered bytes. Returns the matched option index,
    // -1 when nothing matches, or -2 when the data runs out and selectTruncated is set.
    public static final int selectPrefix(Buffer buffer, Options options, boolean selectTruncated) {
        Intrinsics.checkNotNullParameter(buffer, "<this>");
        Intrinsics.checkNotNullParameter(options, "options");
        Segment head = buffer.head;
        // An empty buffer has no head, so nothing can match: it reports truncation if asked,
        // otherwise no match.
        if (head == null) {
            return selectTruncated ? -2 : -1;
        }
        byte[] data = head.data;
        int pos = head.pos;
        int limit = head.limit;
        // Each node begins with scanOrSelect and the index of an option ending there (-1 if none).
        // A negative scanOrSelect is a scan of that many bytes that must all match, followed by
        // one result; a positive one lists that many candidate bytes, followed by as many results.
        // A result >= 0 is a final option index, and a negative one is the negated position of the
        // next node.
        int[] trie = options.getTrie$okio();
        Segment segment = head;
        int triePos = 0;
        // Holds the option ending at the deepest node passed so far; it is returned when a later
        // byte fails, so a shorter option wins over a partial longer one.
        int prefixIndex = -1;
        loop0: while (true) {
            int prefixIndexPos = triePos + 1;
            int scanOrSelect = trie[triePos];
            triePos = prefixIndexPos + 1;
            int possiblePrefixIndex = trie[prefixIndexPos];
            if (possiblePrefixIndex != -1) {
                prefixIndex = possiblePrefixIndex;
            }
            // segment becomes null only after the data wrapped back to head; the node's prefix
            // index is recorded just before this stop.
            if (segment == null) {
                break;
            }
            int result;
            int nextPos;
            if (scanOrSelect < 0) {
                // Example: scanOrSelect -3 with triePos 2 gives end 5, so trie[2..4] must equal
                // the next three bytes and trie[5] holds the result.
                int end = triePos + (scanOrSelect * (-1));
                while (true) {
                    nextPos = pos + 1;
                    int valueToMatch = data[pos] & 255;
                    int nextTriePos = triePos + 1;
                    if (valueToMatch != trie[triePos]) {
                        return prefixIndex;
                    }
                    boolean reachedEndOfOptions = nextTriePos == end;
                    if (nextPos == limit) {
                        Intrinsics.checkNotNull(segment);
                        segment = segment.next;
                        Intrinsics.checkNotNull(segment);
                        nextPos = segment.pos;
                        data = segment.data;
                        limit = segment.limit;
                        // Back at head means the buffered data ended. If scan bytes remain, the
                        // match is truncated and control leaves for the truncation check; a
                        // finished scan still yields its result.
                        if (segment == head) {
                            if (!reachedEndOfOptions) {
                                break loop0;
                            }
                            segment = null;
                        }
                    }
                    if (reachedEndOfOptions) {
                        result = trie[nextTriePos];
                        break;
                    }
                    pos = nextPos;
                    triePos = nextTriePos;
                }
            } else {
                nextPos = pos + 1;
                int byteValue = data[pos] & 255;
                int selectEnd = triePos + scanOrSelect;
                while (true) {
                    if (triePos == selectEnd) {
                        return prefixIndex;
                    }
                    // Candidates are compared one by one, and the result for candidate i sits
                    // scanOrSelect slots after it.
                    if (byteValue == trie[triePos]) {
                        result = trie[triePos + scanOrSelect];
                        if (nextPos == limit) {
                            segment = segment.next;
                            Intrinsics.checkNotNull(segment);
                            nextPos = segment.pos;
                            data = segment.data;
                            limit = segment.limit;
                            if (segment == head) {
                                // Data ended right after this byte; clearing segment makes the
                                // next pass record the target node's prefix index and stop.
                                segment = null;
                            }
                        }
                        break;
                    }
                    triePos++;
                }
            }
            if (result >= 0) {
                return result;
            }
            // Example: result -12 continues the walk at trie position 12.
            triePos = -result;
            pos = nextPos;
        }
        // Reached when data ended before a final result; with selectTruncated the caller gets -2
        // even if a shorter option already matched.
        if (selectTruncated) {
            return -2;
        }
        return prefixIndex;
    }

    /**
     * Bit 2 of mask marks selectTruncated as omitted, which makes it false; marker is not read.
     */
    public static int selectPrefix$default(Buffer buffer, Options options, boolean selectTruncated, int mask, Object marker) {
        if ((mask & 2) != 0) {
            selectTruncated = false;
        }
        return selectPrefix(buffer, options, selectTruncated);
    }
}
