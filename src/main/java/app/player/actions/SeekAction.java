/*
 * Moves playback by a relative offset for the "seek" command, read from the URI's "value" query
 * parameter; handle casts the view and passes it to seek.
 */
package app.player.actions;

import android.net.Uri;
import android.view.View;

import app.ui.UriCommand;

import kotlin.collections.SetsKt;

import java.util.Set;

import se.lanteno.taltetro.cell.dynamic.content.player.TalteTroPlayerView;

import uri.UriQueryKt;

import androidx.media3.common.Player;

public final class SeekAction implements UriCommand {
	@Override
	public Set<String> getCommands() {
		return actions;
	}

	@Override
	public void handle(View view, Uri uri) {
		TalteTroPlayerView playerView = (TalteTroPlayerView) view;
		seek(playerView, uri);
	}

	public void seek(TalteTroPlayerView playerView, Uri action) {
		Number offset = UriQueryKt.getQueryInteger(action, "value");
		// When getQueryInteger yields null, or no player is attached, the call does nothing.
		if (offset != null) {
			int step = offset.intValue();
			Player mediaPlayer = playerView.getPlayer();
			if (mediaPlayer != null) {
				// current position plus the offset
				long newPosition = mediaPlayer.getCurrentPosition() + step;
				mediaPlayer.seekTo(newPosition);
			}
		}
	}

	private final Set<String> actions = SetsKt.setOf("seek");

	public static final class Companion {
		private Companion() {
		}
	}

	public static final Companion Companion = new Companion();
}
