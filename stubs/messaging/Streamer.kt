// Stand-in for the RTMP stream of HaishinKit (com.haishinkit:haishinkit), which no registry serves.
// It keeps what it is given but encodes and sends nothing, also once its Connection has connected.
package messaging

class Streamer(val connection: Connection) {
    val audio = AudioSettings()
    var output: OutputSession? = null
        private set
    var input: InputSession? = null
        private set
    var publishedName: String? = null
        private set

    fun attachOutput(session: OutputSession) {
        output = session
    }

    fun attachInput(session: InputSession) {
        input = session
    }

    @JvmOverloads
    fun startPublishing(name: String, type: String = "live") {
        publishedName = name
    }

    class AudioSettings {
        var muted: Boolean = false
    }
}
