package app.messaging

import ef.g_2
import ef.m1_2
import ef.q0_2
import gd.MessageBuffer
import kotlinx.coroutines.CoroutineScope
import app.lifecycle.Lifecycle
import rd.Message
import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

class MessageRouter(
  private val isRunning: AtomicBoolean = AtomicBoolean()
) : Lifecycle, CoroutineScope, Closeable {
  companion object {
    private val TAG: String = MessageRouter::class.java.simpleName
  }

  private val job = m1_2.b()
  private val buffer = MessageBuffer()

  fun post(message: Message) {
    g_2.b(this, coroutineContext) {
      // onQueued runs only after add returns, so the message is already buffered.
      buffer.add(message)
      message.onQueued()
    }
  }

  // The buffer is closed asynchronously on this router's own context.
  override fun close() {
    g_2.b(this, coroutineContext) {
      buffer.close()
    }
  }

  /**
   * Hands out the shared AtomicBoolean itself, not a copy, so callers can change the flag; the
   * default starts false.
   */
  override fun isRunning() = isRunning
  override val coroutineContext: CoroutineContext
    get() = q0_2.b() + job
}
