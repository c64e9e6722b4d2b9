@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine.internal

import kotlinx.coroutines.internal.CLOSED
import kotlinx.coroutines.internal.Segment

/** Helpers for values that hold either a segment or the CLOSED marker. */
internal object SegmentUtils {

    internal fun asSegment(value: Any?): Segment<*> {
        // Throws IllegalStateException on the CLOSED marker. Any other value that is not a segment
        // fails the cast instead.
        check(value !== CLOSED) { "Does not contain segment" }
        return value as Segment<*>
    }

    internal fun isClosedSentinel(value: Any?): Boolean = value === CLOSED

    internal fun identity(value: Any?): Any? = value
}
