/*
 * Searches sorted int arrays, and uses that search to find which segment of a segmented byte
 * string holds a given byte position.
 */
package app.buffer;

import okio.SegmentedByteString;

import kotlin.jvm.internal.Intrinsics;

public abstract class SearchKt {
    /**
     * Binary search over array[fromIndex, toIndex), which must be ascending. It returns the index
     * of value, or -(insertion point) - 1 when value is absent, so a negative result always means
     * not found; the unsigned shift keeps the midpoint non-negative if low + high overflows.
     */
    public static final int binarySearchInts(int[] array, int value, int fromIndex, int toIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        int high = toIndex - 1;
        int low = fromIndex;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midValue = array[mid];
            if (midValue < value) {
                low = mid + 1;
            } else {
                if (midValue <= value) {
                    return mid;
                }
                high = mid - 1;
            }
        }
        return -low - 1;
    }

    public static final int segmentIndex(SegmentedByteString segmentedByteString, int pos) {
        Intrinsics.checkNotNullParameter(segmentedByteString, "<this>");
        int binarySearchInts = binarySearchInts(segmentedByteString.getDirectory$okio(), pos + 1, 0, segmentedByteString.getSegments$okio().length);
        // Searching for pos + 1 finds the first directory entry above pos. Example: for entries
        // [3, 7] and pos 3, the search for 4 misses with insertion point 1, and ~(-2) gives
        // segment 1.
        return binarySearchInts < 0 ? ~binarySearchInts : binarySearchInts;
    }
}
