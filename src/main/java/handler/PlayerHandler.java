package handler;

import android.net.Uri;
import android.view.View;

import org.json.JSONObject;

import app.content.Content;
import app.player.actions.PlayerActionRegistry;
import se.lanteno.taltetro.cell.dynamic.content.player.TalteTroPlayerView;
import taltetro.binding.BindingResolver;

/**
 * On a player the property names a player command ("play", "pause", "seek", "fullscreen"). It runs
 * whenever the source resolves, with the resolved text as the command's "value".
 */
public class PlayerHandler extends DefaultViewHandler {

    @Override
    public void handle(View view, String property, JSONObject source, Content content) {
        if (!(view instanceof TalteTroPlayerView)) {
            super.handle(view, property, source, content);
            return;
        }
        String value = BindingResolver.resolveText(view.getContext(), source, content);
        if (value != null) {
            Uri command = Uri.parse(property).buildUpon().appendQueryParameter("value", value).build();
            PlayerActionRegistry.instance.route(view, command);
        }
    }
}
