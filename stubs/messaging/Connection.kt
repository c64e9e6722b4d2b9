// Stand-in for the RTMP connection of HaishinKit (com.haishinkit:haishinkit), which no registry
// serves. It keeps its listeners and reports status events like a connection: a connect opens a TCP
// connection to the rtmp url's host and port (1935 when none is given) and reports CONNECT_SUCCESS
// or CONNECT_FAILED to the "rtmpStatus" listeners. Nothing of the RTMP protocol is spoken and
// nothing is streamed.
package messaging

import android.os.Handler
import android.os.Looper
import event.Event
import event.EventListener
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI

class Connection {
    enum class Code(val value: String) {
        CONNECT_SUCCESS("NetConnection.Connect.Success")
    }

    enum class State(val value: String) {
        CONNECT_CLOSED("NetConnection.Connect.Closed")
    }

    private val listeners = mutableMapOf<String, MutableList<EventListener>>()
    private val handler = Handler(Looper.getMainLooper())
    private var socket: Socket? = null

    fun addListener(type: String, listener: EventListener) {
        listeners.getOrPut(type) { mutableListOf() }.add(listener)
    }

    fun removeListener(type: String, listener: EventListener) {
        listeners[type]?.remove(listener)
    }

    /**
     * Connects to the rtmp:// url given as command, closing an earlier connection. The answer
     * arrives on the main thread after this returns, as a real connection's status would.
     */
    fun send(command: String) {
        close()
        val attempt = Socket()
        socket = attempt
        Thread {
            val status = try {
                val url = URI(command)
                attempt.connect(InetSocketAddress(url.host, if (url.port == -1) 1935 else url.port), TIMEOUT)
                mapOf("code" to Code.CONNECT_SUCCESS.value, "level" to "status", "description" to "Connected to $command")
            } catch (e: Exception) {
                mapOf("code" to MessageErrors.Code.CONNECT_FAILED.value, "level" to "error", "description" to "$command: $e")
            }
            handler.post { if (socket === attempt) dispatch(Event(STATUS, status)) }
        }.start()
    }

    /** Closes the connection and drops status events not delivered yet. */
    fun close() {
        handler.removeCallbacksAndMessages(null)
        socket?.close()
        socket = null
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
        const val TIMEOUT = 10000
    }
}
