package se.lanteno.taltetro.cell.dynamic.content.player

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import config.AppConfig
import app.core.ConfigListener
import d2.f_2
import d2.l_2
import f2.x_2
import logging.Logger
import o2.q_2
import se.lanteno.taltetro.statistics.PlatformInfo
import util.ActivityUtils
import y1.g0_2

/**
 * Cache player instances. For an exact match, the player is reused, else a new player
 * is instantiated.
 */
class PlayerCache(context: Context) : ConfigListener {

    /**
     * Holds a player with the state last captured from it when its release was scheduled.
     */
    data class PlayerWithState(
        val exoPlayer: x_2,
        var state: TalteTroPlayerView.PlayerState? = null,
    ) {
        val player: x_2
            get() = exoPlayer
    }

    /**
     * Players are keyed on source and auth together, so the same URI with different auth gets a
     * separate player.
     */
    private data class CacheKey(val source: Uri, val auth: String?)

    private data class CacheRecord(
        val playerWithState: PlayerWithState,
        val owner: androidx.media3.ui.x_2
    )

    /**
     * Insertion-ordered, so a remove followed by a put moves a reused entry to the end.
     */
    private val players: MutableMap<CacheKey, CacheRecord> = mutableMapOf()

    private val application: Application = context.getApplicationContext() as Application
    private lateinit var authHeader: String
    private lateinit var installationId: String

    private val handler = Handler(Looper.getMainLooper())
    private val pendingReleases: MutableMap<CacheKey, Runnable> = mutableMapOf()

    /**
     * Credentials are loaded before the listener is registered, so the lateinit fields are set
     * before any config callback.
     */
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

    fun scheduleRelease(exoPlayer: x_2, owner: androidx.media3.ui.x_2) {
        // Only an entry whose player and owner both match is scheduled, so a player already handed
        // to another owner is left alone.
        players.filter { player ->
            player.value.playerWithState.player == exoPlayer && player.value.owner == owner
        }.keys.firstOrNull()?.let { entryToRemove ->
            players[entryToRemove]?.playerWithState?.let { playerWithState ->
                playerWithState.state = TalteTroPlayerView.PlayerState.fromPlayer(playerWithState.player)
            }
            // The release waits 700 ms, so an obtainPlayer for the same key within that window
            // cancels it and reuses the player.
            val task = Runnable { releasePlayer(entryToRemove, this@PlayerCache) }
            handler.postDelayed(task, 700)
            pendingReleases[entryToRemove] = task
        }
    }

    fun obtainPlayer(source: Uri, auth: String?, owner: androidx.media3.ui.x_2): PlayerWithState {
        val k = CacheKey(source, auth)
        players[k]?.let { record ->
            pendingReleases[k]?.let { release ->
                Logger.d("Abort releasing player for $source")
                handler.removeCallbacks(release)
            }
            // Moves the reused player from its previous owner to the new one.
            androidx.media3.ui.x_2.L(record.playerWithState.player, record.owner, owner)
            return record.playerWithState.apply {
                players.remove(k)
                players[k] = CacheRecord(this, owner)
            }
        }

        val exoPlayerBuilder = x_2.b_2(application)
        // Only this auth value gets the data source factory that sends the credential headers.
        if (auth == "dynappdataobject") {
            // Install custom data source factory.
            val customFactory = f_2.a_2 { createDataSourceFactory(this@PlayerCache) }
            val mediaSourceFactory = q_2(application).l(customFactory)
            exoPlayerBuilder.l(mediaSourceFactory)
        }

        val exoPlayer = exoPlayerBuilder.f().apply {
            if (ActivityUtils.isDebuggable(application)) {
                a0(t2.a_2())
            }
            D(g0_2.e(source))
            a()
        }
        val playerWithState = PlayerWithState(exoPlayer)
        players[k] = CacheRecord(playerWithState, owner)
        return playerWithState
    }

    companion object {
        /**
         * Reads the credentials at call time, so values reloaded by onConfigChanged apply to later
         * calls.
         */
        private fun createDataSourceFactory(playerCache: PlayerCache): f_2 {
            return l_2.b_2()
                .a()
                .apply {
                    C("Authorization", playerCache.authHeader)
                    C("X-Installation-Identifier", playerCache.installationId)
                    C("x-taltetro-platform", PlatformInfo.getPlatform())
                    C("x-taltetro-version", "4.29.14")
                }
        }

        private fun releasePlayer(cacheKey: CacheKey, playerCache: PlayerCache) {
            Logger.d("Releasing player for $cacheKey")
            // If the key is already gone, remove returns null and nothing is released.
            playerCache.players.remove(cacheKey)?.playerWithState?.player?.release()
        }
    }
}
