// Stand-ins for the capture (input) and preview (output) sessions that HaishinKit
// (com.haishinkit:haishinkit, served by no registry) attaches to a stream. They hold their settings
// and open no camera or microphone.
package messaging

import android.content.Context

class InputSession(val context: Context) {
    var bitrate: Int = 0

    fun release() {
    }
}

class OutputSession(val context: Context)
