// Stand-in for the stream-attachable preview of HaishinKit (com.haishinkit:haishinkit), which no
// registry serves.
package preview

import messaging.Streamer

interface StreamerAware {
    fun setStreamer(streamer: Streamer)
}
