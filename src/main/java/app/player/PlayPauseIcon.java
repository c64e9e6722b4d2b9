/*
 * Keeps a player view's play/pause button in step with playback through one shared instance. It
 * looks up the control view and its button, then swaps the icon and the content description to
 * match the playing flag passed in. Nothing is stored between calls.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.media3.ui.PlayerControlView;

import app.core.DrawableIds;
import app.core.ResourceIds2;
import app.core.StringIds;

import se.lanteno.taltetro.cell.dynamic.content.player.TalteTroPlayerView;

import kotlin.jvm.internal.Intrinsics;

public final class PlayPauseIcon {
    public final static PlayPauseIcon instance = new PlayPauseIcon();

    private PlayPauseIcon() {}

    public void updateIcon(TalteTroPlayerView playerView, boolean playing) {
        Intrinsics.checkNotNullParameter(playerView, "playerView");

        // A missing controller or button leaves the UI unchanged, so a call before the controls
        // exist does nothing.
        PlayerControlView playerControlView = playerView.findViewById(ResourceIds2.playerControlView);
        if(playerControlView == null) {
            return;
        }
        ImageView playPauseButton = playerControlView.findViewById(ResourceIds2.playPauseButton);
        if(playPauseButton == null) {
            return;
        }

        // While playing, the button shows pause, the action a press would take; when stopped, it
        // shows play.
        int drawableId = playing ? DrawableIds.pause : DrawableIds.play;
        Drawable drawable = ResourcesCompat.getDrawable(playerView.getResources(), drawableId, /* theme= */ null);
        playPauseButton.setImageDrawable(drawable);

        // The description follows the same choice, so accessibility tools announce the action the
        // icon shows.
        int contentDescriptionId = playing ? StringIds.pauseDescription : StringIds.playDescription;
        String contentDescription = playerView.getResources().getString(contentDescriptionId);
        playPauseButton.setContentDescription(contentDescription);
    }
}
