/*
 * Opens the player's current source in a full-screen activity when a "fullscreen" command is
 * routed here. handle casts the view and passes it to openFullscreen, which builds the intent and
 * starts it with a shared-element transition.
 */
package app.player.actions;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.ui.UriCommand;
import app.util.ActivityUtils;

import kotlin.collections.SetsKt;

import java.util.Set;

import se.lanteno.taltetro.cell.dynamic.content.player.TalteTroPlayerView;
import se.lanteno.taltetro.cell.dynamic.content.player.FullscreenPlayerActivity;

public final class FullscreenAction implements UriCommand {
	@Override
	public Set<String> getCommands() {
		return actions;
	}

	@Override
	public void handle(View view, Uri uri) {
		// Only TalteTroPlayerView is supported; any other view type throws ClassCastException here.
		TalteTroPlayerView playerView = (TalteTroPlayerView) view;
		openFullscreen(playerView, uri);
	}

	public void openFullscreen(TalteTroPlayerView playerView, Uri action) {
		Uri sourceUri = playerView.getSourceUri();
		// When the player has no source URI, nothing is launched and the call returns silently.
		if (sourceUri != null) {
			Intent intent = FullscreenPlayerActivity.Companion.createIntent(playerView.getContext(), sourceUri);
			// The player view is the shared element under the name "playerView", so the transition
			// animates it into the new activity.
			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ActivityUtils.findActivity(playerView.getContext()), playerView, "playerView");
			playerView.getContext().startActivity(intent, options.toBundle());
		}
	}

	private final Set<String> actions = SetsKt.setOf("fullscreen");

	public static final class Companion {
		private Companion() {
		}
	}

	public static final Companion Companion = new Companion();
}
