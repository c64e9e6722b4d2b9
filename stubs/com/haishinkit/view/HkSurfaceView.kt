// Stand-in for com.haishinkit.view.HkSurfaceView (com.haishinkit:haishinkit, served by no registry): a
// plain SurfaceView that takes a stream; it shows no camera image.
package com.haishinkit.view

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import messaging.Streamer
import preview.StreamerAware

class HkSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : SurfaceView(context, attrs, defStyleAttr, defStyleRes), StreamerAware {
    private var streamer: Streamer? = null

    override fun setStreamer(streamer: Streamer) {
        this.streamer = streamer
    }
}
