/*
 * Starts or resumes playback for the "play" command, first bringing an idle or finished player
 * back into a playable state; handle casts the view and passes it to togglePlayback.
 */
package app.player.actions;

import android.net.Uri;
import android.view.View;

import app.ui.UriCommand;

import kotlin.collections.SetsKt;

import java.util.Set;

import se.lanteno.taltetro.cell.dynamic.content.player.TalteTroPlayerView;

import androidx.media3.common.C;
import androidx.media3.common.Player;

public final class PlayAction implements UriCommand {
	@Override
	public Set<String> getCommands() {
		return actions;
	}

	@Override
	public void handle(View view, Uri uri) {
		TalteTroPlayerView playerView = (TalteTroPlayerView) view;
		togglePlayback(playerView, uri);
	}

	public void togglePlayback(TalteTroPlayerView playerView, Uri action) {
		Player mediaPlayer = playerView.getPlayer();
		if (mediaPlayer != null) {
			int playbackState = mediaPlayer.getPlaybackState();
			// Only IDLE and ENDED need extra work; BUFFERING and READY go straight to play().
			switch (playbackState) {
				// An idle player must be prepared before it can load media and play.
				case Player.STATE_IDLE:
					// idle: prepare the player
					mediaPlayer.prepare();
					break;
				// Seeking to C.TIME_UNSET returns to the item's default position, so a finished
				// item starts over instead of staying ended.
				case Player.STATE_ENDED:
					// ended: seek back to the default position
					mediaPlayer.seekTo(C.TIME_UNSET);
					break;
			}
			// start playback
			mediaPlayer.play();
		}
	}

	private final Set<String> actions = SetsKt.setOf("play");

	public static final class Companion {
		private Companion() {
		}
	}

	public static final Companion Companion = new Companion();
}
