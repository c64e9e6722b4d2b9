/*
 * Records each ThreadContextElement with the old value its update returned, in update order.
 * restore walks the records backwards, so the last element updated is restored first. size must
 * equal the number of append calls: more appends overflow the arrays, and restore fails on any
 * slot left empty.
 */
package coroutine.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/** Old values of the thread context elements of a context, restored in reverse order. */
internal class ThreadStateSnapshot(val context: CoroutineContext, size: Int) {
    private val values = arrayOfNulls<Any>(size)
    private val elements = arrayOfNulls<ThreadContextElement<Any?>>(size)
    private var index = 0

    internal fun append(element: ThreadContextElement<*>, oldValue: Any?) {
        values[index] = oldValue
        @Suppress("UNCHECKED_CAST")
        elements[index++] = element as ThreadContextElement<Any?>
    }

    internal fun restore(context: CoroutineContext) {
        for (i in elements.indices.reversed()) {
            elements[i]!!.restoreThreadContext(context, values[i])
        }
    }
}
