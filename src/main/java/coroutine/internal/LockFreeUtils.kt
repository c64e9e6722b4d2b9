@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package coroutine.internal

import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.Removed
import kotlinx.coroutines.internal.Symbol

/** Helpers for nodes of the lock-free linked list. */
internal object LockFreeUtils {

    /**
     * One shared instance, so callers compare against it with ===.
     */
    val CONDITION_FALSE: Any = Symbol("CONDITION_FALSE")

    /** Unwraps a removed-node marker to its node, otherwise casts the value to a node. */
    internal fun Any.asLockFreeNode(): LockFreeLinkedListNode =
        (this as? Removed)?.ref ?: this as LockFreeLinkedListNode
}
