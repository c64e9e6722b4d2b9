package coroutine.internal

import java.util.ArrayList

/** Helpers for a list kept inline as null, a single element or an ArrayList. */
internal object InlineList {

    internal inline fun <E : Any> Any?.addToInlineList(element: E): Any? {
        val self = this
        return when {
            self === null -> identity(element)
            self is ArrayList<*> -> {
                @Suppress("UNCHECKED_CAST")
                (self as ArrayList<E>).add(element)
                identity(self)
            }
            else -> {
                // A second element promotes the single stored value to a list with room for four.
                // The list holds one element as itself and none as null.
                val list = ArrayList<Any>(4)
                list += self
                list += element
                identity(list)
            }
        }
    }

    internal fun identity(value: Any?): Any? = value
}
