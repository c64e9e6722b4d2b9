/*
 * Queues messages into a buffer from IO-dispatched coroutines that share one parent job, calling
 * each message's onQueued hook once it is added, and closes the buffer only after the posts
 * launched before close have finished.
 */
package app.messaging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.lifecycle.Lifecycle
import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

class MessageRouter(
  private val isRunning: AtomicBoolean = AtomicBoolean()
) : Lifecycle, CoroutineScope, Closeable {
  companion object {
    private val TAG: String = MessageRouter::class.java.simpleName
  }

  private val job = Job()
  private val buffer = MessageBuffer()

  fun post(message: Message) {
    // Each post runs as a child of job, which lets close find it and wait for it.
    launch(coroutineContext) {
      buffer.add(message)
      message.onQueued()
    }
  }

  // The buffer is closed asynchronously on this router's own context.
  override fun close() {
    // Taking the children now means close waits only for posts launched before this call.
    val pending = job.children.toList()
    launch(coroutineContext) {
      pending.forEach { it.join() }
      buffer.close()
    }
  }

  override fun start() {
    isRunning.set(true)
  }

  override fun stop() {
    isRunning.set(false)
  }

  override fun isRunning() = isRunning
  override val coroutineContext: CoroutineContext
    get() = Dispatchers.IO + job
}
