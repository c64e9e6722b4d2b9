/*
 * Hands out one PlayerCache per process, built on the first request and reused afterwards.
 */
package app.player;

import android.content.Context;

import se.lanteno.taltetro.cell.dynamic.content.player.PlayerCache;

import kotlin.jvm.internal.Intrinsics;

/**
 * Lazily created, shared player 'singleton'.
 */
public final class PlayerHolder {
    public final static PlayerHolder instance = new PlayerHolder();
    /**
     * Static, so the player outlives any single caller; only the first call's context builds it,
     * and later contexts are ignored.
     */
    private static PlayerCache cachedPlayer;

    private PlayerHolder() {}

    public PlayerCache getPlayer(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        PlayerCache cachedPlayer = PlayerHolder.cachedPlayer;
        if(cachedPlayer != null) {
            return cachedPlayer;
        }

        return PlayerHolder.cachedPlayer = new PlayerCache(context);
    }
}
