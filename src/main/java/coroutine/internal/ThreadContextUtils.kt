/*
 * Saves and restores the thread-local state of the ThreadContextElements in a coroutine context.
 * updateThreadContext counts the elements in one fold and keeps one of three shapes: the
 * NO_THREAD_ELEMENTS marker for none, the one element's own old value, or a ThreadStateSnapshot
 * that updates and records each element. restoreThreadContext takes the value that
 * updateThreadContext returned and undoes it in the matching shape. Folds reuse stored function
 * values instead of new lambdas.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutine.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.internal.Symbol

/** Saves and restores the thread state of the ThreadContextElements in a coroutine context. */
internal object ThreadContextUtils {

    /**
     * Returned when the context has no thread elements, so restore can return right away.
     */
    val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS")

    /**
     * A caller may pass a count from an earlier countThreadElements call as oldState to skip
     * counting. With two elements the Int 2 sizes a snapshot; with one element the element itself
     * is returned by the count and updated directly.
     */
    internal fun CoroutineContext.updateThreadContext(oldState: Any?): Any? {
        val state = oldState ?: countThreadElements(this)
        return when {
            state == 0 -> NO_THREAD_ELEMENTS
            state is Int -> fold(ThreadStateSnapshot(this, state), MERGE_ELEMENTS)
            else -> (state as ThreadContextElement<Any?>).updateThreadContext(this)
        }
    }

    internal fun CoroutineContext.restoreThreadContext(oldState: Any?) {
        if (oldState === NO_THREAD_ELEMENTS) return
        if (oldState is ThreadStateSnapshot) {
            oldState.restore(this)
        } else {
            @Suppress("UNCHECKED_CAST")
            val element = fold(null, FIND_ELEMENT) as ThreadContextElement<Any?>
            element.restoreThreadContext(this, oldState)
        }
    }

    internal fun countThreadElements(context: CoroutineContext): Any =
        context.fold(0, COUNT_FOLDER)!!

    private val COUNT_FOLDER: (Any?, CoroutineContext.Element) -> Any? =
        { accumulator, element -> CountAccumulator.accumulate(accumulator, element) }

    private val FIND_ELEMENT: (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? =
        { found, element -> ElementFinder.findElement(found, element) }

    private val MERGE_ELEMENTS: (ThreadStateSnapshot, CoroutineContext.Element) -> ThreadStateSnapshot =
        { snapshot, element -> ElementMerger.mergeElement(snapshot, element) }

    private object CountAccumulator {
        /**
         * Starting from 0: the first element turns 0 into the element itself, the second turns
         * that non-Int into 2, and the third gives 3. Contexts without elements keep 0.
         */
        fun accumulate(accumulator: Any?, element: CoroutineContext.Element): Any? {
            return if (element !is ThreadContextElement<*>) accumulator
            else {
                val previous = accumulator as? Int ?: 1
                if (previous == 0) element else previous + 1
            }
        }
    }

    private object ElementFinder {
        fun findElement(found: ThreadContextElement<*>?, element: CoroutineContext.Element): ThreadContextElement<*>? {
            if (found != null) return found
            return element as? ThreadContextElement<*>
        }
    }

    private object ElementMerger {
        /**
         * Updates each element in fold order and records its returned old value.
         */
        fun mergeElement(snapshot: ThreadStateSnapshot, element: CoroutineContext.Element): ThreadStateSnapshot {
            if (element is ThreadContextElement<*>) {
                snapshot.append(element, element.updateThreadContext(snapshot.context))
            }
            return snapshot
        }
    }
}
