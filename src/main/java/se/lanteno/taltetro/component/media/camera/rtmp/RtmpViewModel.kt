package se.lanteno.taltetro.component.media.camera.rtmp

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.AsyncConfig
import nd.f_2
import nd.j_2
import playback.PlayerController
import app.messaging.c_2
import app.messaging.i_2

class RtmpViewModel(
    _application: Application,
    url: String?,
    bitrate: Int
) : AndroidViewModel(_application) {

    var bitrate: Int = bitrate
        private set

    private val mutableStatus = MutableLiveData<Unit>()
    val status: LiveData<Unit> = mutableStatus

    val camera by lazy {
        c_2()
    }

    private val outputSession by lazy { f_2(getApplication<Application>()) }
    private val inputSession by lazy { j_2(getApplication<Application>()) }
    /**
     * First access also creates both sessions and attaches them to the streamer.
     */
    val streamer by lazy {
        i_2(camera).apply {
            d(outputSession)
            e(inputSession)
        }
    }

    /**
     * Null when no url was given.
     */
    val playbackSource by lazy {
        url?.let { AsyncConfig(getApplication<Application>(), it).config }
    }

    /**
     * Lazy values are created on first access, so any not used yet are created here before being
     * torn down.
     */
    override fun onCleared() {
        super.onCleared()
        camera.o()
        playerController.e()
        inputSession.i()
    }

    val playerController by lazy {
        PlayerController(this).apply {
            f()
        }
    }

    fun startStream() {
        streamer.j().c(true)
    }

    fun stopStream() {
        streamer.j().c(false)
    }

    fun updateBitrate(bitrate: Int) {
        inputSession.s(bitrate)
        // Stored only after the session call returns; if it throws, the old value remains.
        this.bitrate = bitrate
    }

    class Factory(
        private val context: Context,
        private val url: String?,
        private val bitrate: Int
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The application context is used so the view model holds no Activity.
            return RtmpViewModel(
                context.applicationContext as Application,
                url, bitrate
            ) as T
        }
    }
}
