/*
 * Keeps ExoPlayer instances keyed by source URI and auth value, each tied to the PlayerView that
 * currently shows it, so a view taking over the same source reuses the already prepared player.
 * obtainPlayer either moves an existing player to the new view, cancelling any pending release, or
 * builds and prepares a new one. scheduleRelease saves the playback state and queues a release on
 * the main-thread handler after a delay. The players and pendingReleases maps are shared by these
 * paths and by the delayed task, which removes the entry and releases its player. Credentials are
 * read from AppConfig at construction and reloaded on every config change, and are sent with
 * requests made for the "dynappdataobject" auth value.
 */
package se.lanteno.taltetro.cell.dynamic.content.player

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.core.AppConfig
import app.core.ConfigListener
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.util.EventLogger
import androidx.media3.ui.PlayerView
import app.logging.Logger
import se.lanteno.taltetro.statistics.PlatformInfo
import app.util.ActivityUtils

/**
 * Cache player instances. For an exact match, the player is reused, else a new player
 * is instantiated.
 */
class PlayerCache(context: Context) : ConfigListener {

    /**
     * Pairs a player with the playback state captured when its release was scheduled, so a view
     * that reuses it can restore that state; state stays null for a freshly built player.
     */
    data class PlayerWithState(
        val exoPlayer: ExoPlayer,
        var state: TalteTroPlayerView.PlayerState? = null,
    ) {
        val player: ExoPlayer
            get() = exoPlayer
    }

    /**
     * Two requests share a player only when both the URI and the auth value are equal; a null auth
     * value is a different key from any string.
     */
    private data class CacheKey(val source: Uri, val auth: String?)

    private data class CacheRecord(
        val playerWithState: PlayerWithState,
        val owner: PlayerView
    )

    /**
     * Holds at most one record per key, so one player per source and auth pair, owned by one view
     * at a time.
     */
    private val players: MutableMap<CacheKey, CacheRecord> = mutableMapOf()

    private val application: Application = context.getApplicationContext() as Application
    /**
     * Both lateinit fields are set by loadCredentials in init, so they are filled before any data
     * source can be created.
     */
    private lateinit var authHeader: String
    private lateinit var installationId: String

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Keeps the delayed release task per key, so obtainPlayer or a repeated scheduleRelease can
     * cancel it.
     */
    private val pendingReleases: MutableMap<CacheKey, Runnable> = mutableMapOf()

    init {
        loadCredentials()
        AppConfig.addListener(this)
    }

    private fun loadCredentials() {
        val appConfig = AppConfig.load(application)
        authHeader = appConfig.basicAuth
        installationId = appConfig.installationId
    }

    override fun onConfigChanged() {
        loadCredentials()
    }

    /**
     * Acts only when both the player and the owner match; if another view has since taken the
     * player, nothing is scheduled and the new owner keeps it.
     */
    fun scheduleRelease(exoPlayer: ExoPlayer, owner: PlayerView) {
        players.filter { player ->
            player.value.playerWithState.player == exoPlayer && player.value.owner == owner
        }.keys.firstOrNull()?.let { entryToRemove ->
            players[entryToRemove]?.playerWithState?.let { playerWithState ->
                playerWithState.state = TalteTroPlayerView.PlayerState.fromPlayer(playerWithState.player)
            }
            pendingReleases[entryToRemove]?.let { handler.removeCallbacks(it) }
            val task = Runnable { releasePlayer(entryToRemove, this@PlayerCache) }
            // The 700 ms delay lets a view that comes back quickly pick up the still prepared
            // player instead of building a new one.
            handler.postDelayed(task, 700)
            pendingReleases[entryToRemove] = task
        }
    }

    fun obtainPlayer(source: Uri, auth: String?, owner: PlayerView): PlayerWithState {
        val k = CacheKey(source, auth)
        players[k]?.let { record ->
            pendingReleases[k]?.let { release ->
                Logger.d("Abort releasing player for $source")
                handler.removeCallbacks(release)
            }
            // Moves the video output from the previous owner to the new view without preparing the
            // player again.
            PlayerView.switchTargetView(record.playerWithState.player, record.owner, owner)
            return record.playerWithState.apply {
                // Removing before putting moves the key to the end of the map's insertion order
                // and records the new owner.
                players.remove(k)
                players[k] = CacheRecord(this, owner)
            }
        }

        val exoPlayerBuilder = ExoPlayer.Builder(application)
        if (auth == "dynappdataobject") {
            // Install custom data source factory.
            val customFactory = DataSource.Factory { createDataSource(this@PlayerCache) }
            val mediaSourceFactory = DefaultMediaSourceFactory(application).setDataSourceFactory(customFactory)
            exoPlayerBuilder.setMediaSourceFactory(mediaSourceFactory)
        }

        val exoPlayer = exoPlayerBuilder.build().apply {
            if (ActivityUtils.isDebuggable(application)) {
                addAnalyticsListener(EventLogger())
            }
            setMediaItem(MediaItem.fromUri(source))
            prepare()
        }
        val playerWithState = PlayerWithState(exoPlayer)
        players[k] = CacheRecord(playerWithState, owner)
        return playerWithState
    }

    companion object {
        private fun createDataSource(playerCache: PlayerCache): DataSource {
            return DefaultHttpDataSource.Factory()
                .createDataSource()
                .apply {
                    setRequestProperty("Authorization", playerCache.authHeader)
                    setRequestProperty("X-Installation-Identifier", playerCache.installationId)
                    setRequestProperty("x-taltetro-platform", PlatformInfo.getPlatform())
                    setRequestProperty("x-taltetro-version", "4.29.14")
                }
        }

        /**
         * Runs on the main thread through the handler; if the key is no longer in the map, nothing
         * is released.
         */
        private fun releasePlayer(cacheKey: CacheKey, playerCache: PlayerCache) {
            Logger.d("Releasing player for $cacheKey")
            playerCache.players.remove(cacheKey)?.playerWithState?.player?.release()
        }
    }
}
