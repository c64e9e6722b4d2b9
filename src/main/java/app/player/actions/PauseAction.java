/*
 * Pauses the player attached to a player view when a "pause" command is routed here; handle casts
 * the view and passes it to pause.
 */
package app.player.actions;

import android.net.Uri;
import android.view.View;

import app.ui.UriCommand;

import kotlin.collections.SetsKt;

import java.util.Set;

import se.lanteno.taltetro.cell.dynamic.content.player.TalteTroPlayerView;

import androidx.media3.common.Player;

public final class PauseAction implements UriCommand {
	@Override
	public Set<String> getCommands() {
		return actions;
	}

	@Override
	public void handle(View view, Uri uri) {
		// Any view other than TalteTroPlayerView throws ClassCastException here.
		TalteTroPlayerView playerView = (TalteTroPlayerView) view;
		pause(playerView, uri);
	}

	public void pause(TalteTroPlayerView playerView, Uri action) {
		Player mediaPlayer = playerView.getPlayer();
		// A view with no player attached is ignored, so pausing before a player is set does
		// nothing.
		if (mediaPlayer != null) {
			// pause playback
			mediaPlayer.pause();
		}
	}

	/**
	 * The single command name this handler answers to, returned by getCommands for routing.
	 */
	private final Set<String> actions = SetsKt.setOf("pause");

	public static final class Companion {
		private Companion() {
		}
	}

	public static final Companion Companion = new Companion();
}
