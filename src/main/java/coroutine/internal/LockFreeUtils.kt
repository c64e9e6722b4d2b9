package coroutine.internal

import kotlinx.coroutines.internal.LockFreeLinkedListNode

/** Helpers for nodes of the lock-free linked list. */
internal object LockFreeUtils {

    /**
     * One shared instance, so callers compare against it with ===.
     */
    val CONDITION_FALSE: Any = ListBinder("CONDITION_FALSE")

    /** Unwraps a removed-node marker to its node, otherwise casts the value to a node. */
    internal fun Any.asLockFreeNode(): LockFreeLinkedListNode =
        (this as? RemovedNode)?.ref ?: this as LockFreeLinkedListNode
}
