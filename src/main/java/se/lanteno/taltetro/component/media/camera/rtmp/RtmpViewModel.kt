/*
 * Holds a camera streaming session for a screen across configuration changes: a Connection, an
 * output and an input session joined by a Streamer, and an optional playback config loaded from
 * the given URL. Most parts are created lazily on first use. The cell change receiver registers
 * itself when first accessed and posts to status whenever the layout cells change, which the
 * screen observes. onCleared disposes the connection, unregisters the receiver and releases the
 * input session. Factory builds the model from the application context.
 */
package se.lanteno.taltetro.component.media.camera.rtmp

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.AsyncConfig
import messaging.InputSession
import messaging.OutputSession
import app.cells.CellChangeReceiver
import messaging.Connection
import messaging.Streamer

class RtmpViewModel(
    _application: Application,
    url: String?,
    cameraLens: Int
) : AndroidViewModel(_application), CellChangeReceiver.CellChangeListener {

    var cameraLens: Int = cameraLens
        private set

    private val mutableStatus = MutableLiveData<Unit>()
    val status: LiveData<Unit> = mutableStatus

    val connection by lazy {
        Connection()
    }

    private val outputSession by lazy { OutputSession(getApplication<Application>()) }
    private val inputSession by lazy { InputSession(getApplication<Application>()) }
    /**
     * The first access to streamer also creates both sessions and attaches them to it.
     */
    val streamer by lazy {
        Streamer(connection).apply {
            attachOutput(outputSession)
            attachInput(inputSession)
        }
    }

    /**
     * Stays null when no URL was given.
     */
    val playbackSource by lazy {
        url?.let { AsyncConfig(getApplication<Application>(), it).config }
    }

    override fun onCleared() {
        super.onCleared()
        connection.dispose()
        cellChangeReceiver.unregister()
        inputSession.release()
    }

    val cellChangeReceiver by lazy {
        CellChangeReceiver(getApplication<Application>(), this).apply {
            register()
        }
    }

    /**
     * The layout cell changed, so the activity shows it again.
     */
    override fun onCellsChanged() {
        // postValue allows calls from any thread; several posts made before observers run may
        // reach them as one.
        mutableStatus.postValue(Unit)
    }

    fun muteAudio() {
        streamer.audio.muted = true
    }

    fun unmuteAudio() {
        streamer.audio.muted = false
    }

    fun updateCameraLens(cameraLens: Int) {
        inputSession.bitrate = cameraLens
        this.cameraLens = cameraLens
    }

    class Factory(
        private val context: Context,
        private val url: String?,
        private val cameraLens: Int
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return RtmpViewModel(
                context.applicationContext as Application,
                url, cameraLens
            ) as T
        }
    }
}
