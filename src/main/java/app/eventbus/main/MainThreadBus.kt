/*
 * Builds a coroutine dispatcher for the main looper, backed by a Handler that is asynchronous
 * where the platform allows. The file-level suppression lets it reach HandlerContext, which
 * kotlinx-coroutines keeps internal. createHandler picks a public or reflective way to make the
 * Handler based on SDK level.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.eventbus.main

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerContext
import kotlinx.coroutines.android.HandlerDispatcher

object MainThreadBus {

    @Volatile
    private var choreographer: Choreographer? = null

    @JvmField
    val bus: HandlerDispatcher? = runCatching {
        HandlerContext(handler = createHandler(Looper.getMainLooper(), true))
    }.getOrNull()

    // Async handlers skip vsync barriers; older platforms only expose them through a hidden constructor.
    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        return if (async) {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Handler::class.java
                    .getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper) as Handler
                else -> {
                    // Below API 28 this uses the hidden constructor. If it is missing, the result
                    // is a plain synchronous Handler.
                    val ctor = try {
                        Handler::class.java.getDeclaredConstructor(
                            Looper::class.java,
                            Handler.Callback::class.java,
                            Boolean::class.javaPrimitiveType,
                        )
                    } catch (_: NoSuchMethodException) {
                        return Handler(looper)
                    }
                    // The arguments are the looper, no callback, and async set to true.
                    return ctor.newInstance(looper, null, true)
                }
            }
        } else {
            Handler(looper)
        }
    }
}
