/*
 * Binds a topic command to one player view and forwards each URI it receives to the shared action
 * registry, together with that view.
 */
package app.player;

import android.net.Uri;

import app.player.actions.PlayerActionRegistry;
import app.ui.TopicCommand;

import org.json.JSONObject;

import se.lanteno.taltetro.cell.dynamic.content.player.TalteTroPlayerView;

public final class PlayerUriHandler extends TopicCommand {

    private final TalteTroPlayerView playerView;

    public PlayerUriHandler(TalteTroPlayerView playerView, String topic, JSONObject source) {
        super(playerView.getContext(), topic, source);

        this.playerView = playerView;
    }

    @Override
    public void execute(Uri request) {
        PlayerActionRegistry.instance.route(playerView, request);
    }
}
