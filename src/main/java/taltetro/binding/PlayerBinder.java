/*
 * Configures a TalteTroPlayerView from a binding. It resolves an optional "config" source, plus
 * the source URI and auth through FontStyle helpers. The fullscreen button is wired to route a
 * "fullscreen" command through the player action registry and refresh the play/pause icon. Other
 * views are left alone. The returned text is String.valueOf of the result: "null" for other views
 * and Unit's string form otherwise.
 */
package taltetro.binding;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import org.json.JSONObject;

import app.core.ViewAction;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.cell.dynamic.content.player.TalteTroPlayerView;
import app.player.PlayPauseIcon;
import app.player.actions.PlayerActionRegistry;
import app.ui.UriCommandRouter;
import app.content.Content;

public final class PlayerBinder implements ViewBinder {
    /**
     * Routes the fullscreen command first, then updates the play/pause icon with false.
     */
    private static final void enterFullscreen(TalteTroPlayerView playerView, boolean withPic) {
        UriCommandRouter uriCommandRouter = PlayerActionRegistry.instance;
        Uri parse = Uri.parse("fullscreen");
        uriCommandRouter.route(playerView, parse);
        PlayPauseIcon.instance.updateIcon(playerView, false);
    }

    @Override
    public String bind(final Context context, final Binder binder, View view, final ViewAction binding, final Content content) {
        Object result = null;
        TalteTroPlayerView talteTroPlayerView;
        if (view instanceof TalteTroPlayerView) {
            talteTroPlayerView = (TalteTroPlayerView) view;
        } else {
            talteTroPlayerView = null;
        }
        if (talteTroPlayerView != null) {
            JSONObject source = binding.getSource();
            // The config is a binding source string, resolved against the same content as the rest
            // of the binding.
            if (source != null && source.has("config")) {
                Object optString;
                JSONObject source2 = binding.getSource();
                if (source2 != null) {
                    optString = source2.optString("config");
                } else {
                    optString = null;
                }
                talteTroPlayerView.setConfig(BindingResolver.resolveTextSource(context, (String) optString, content));
            }
            Uri uri = FontStyle.resolveSourceUri(binding, context, content);
            // A null URI leaves the player's current source untouched.
            if (uri != null) {
                talteTroPlayerView.setSourceUri(uri);
            }
            // Auth is set on every bind, whatever it resolves to.
            talteTroPlayerView.setAuth(FontStyle.resolveAuth(binding, context, content));
            TalteTroPlayerView playerView = talteTroPlayerView;
            talteTroPlayerView.setFullscreenButtonClickListener((withPic) -> {
                enterFullscreen(playerView, withPic);
            });
            result = kotlin.Unit.INSTANCE;
        }
        return String.valueOf(result);
    }
}
