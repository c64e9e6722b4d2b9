// Stand-in for the RTMP connection of HaishinKit (com.haishinkit:haishinkit), which no registry
// serves. It keeps its listeners and reports status events like a connection, but it opens no
// socket and streams nothing: every connect attempt is reported to the "rtmpStatus" listeners as
// CONNECT_FAILED.
package messaging

import android.os.Handler
import android.os.Looper
import event.Event
import event.EventListener

class Connection {
    enum class Code(val value: String) {
        CONNECT_SUCCESS("NetConnection.Connect.Success")
    }

    enum class State(val value: String) {
        CONNECT_CLOSED("NetConnection.Connect.Closed")
    }

    private val listeners = mutableMapOf<String, MutableList<EventListener>>()
    private val handler = Handler(Looper.getMainLooper())

    fun addListener(type: String, listener: EventListener) {
        listeners.getOrPut(type) { mutableListOf() }.add(listener)
    }

    fun removeListener(type: String, listener: EventListener) {
        listeners[type]?.remove(listener)
    }

    /**
     * Connects to the rtmp:// url given as command. The answer arrives on the main thread after this
     * returns, as a real connection's status would; here it is always CONNECT_FAILED.
     */
    fun send(command: String) {
        val status = mapOf(
            "code" to MessageErrors.Code.CONNECT_FAILED.value,
            "level" to "error",
            "description" to "RTMP streaming is not available in this build: $command"
        )
        handler.post { dispatch(Event(STATUS, status)) }
    }

    /** Drops status events not delivered yet. */
    fun close() {
        handler.removeCallbacksAndMessages(null)
    }

    fun reset() {
        close()
    }

    fun dispose() {
        close()
        listeners.clear()
    }

    private fun dispatch(event: Event) {
        listeners[event.type]?.toList()?.forEach { it.onEvent(event) }
    }

    private companion object {
        const val STATUS = "rtmpStatus"
    }
}
