/*
 * Reads player settings from the JSON configuration once, at construction, and applies them to a
 * player view on top of the base layout configuration.
 */
package app.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.cells.LayoutConfig;
import app.core.Theme;

import org.json.JSONObject;

import se.lanteno.taltetro.cell.dynamic.content.player.TalteTroPlayerView;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerViewConfig extends LayoutConfig {

    private final int resizeMode;
    private final boolean controls;
    private final int repeatMode;
    /**
     * Stays null when the key is missing, and null is handed to the view as is, with no default
     * substituted.
     */
    private final Boolean autoplay;
    private final Boolean ambient;

    public PlayerViewConfig(Context context, JSONObject configuration) {
        super(context, configuration);

        resizeMode = PlayerJsonKt.readResizeMode(configuration);
        // The controller stays hidden unless "controls" is true.
        controls = configuration.optBoolean("controls");
        repeatMode = PlayerJsonKt.readRepeatMode(configuration);
        autoplay = PlayerJsonKt.readAutoplay(configuration);
        ambient = PlayerJsonKt.readAmbient(configuration);
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams params, Theme themeInstance) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(themeInstance, "themeInstance");

        // The base layout and theme go onto every view first, before any player-specific settings.
        super.apply(view, params, themeInstance);

        // Any other view type gets only the base layout.
        TalteTroPlayerView playerView = view instanceof TalteTroPlayerView ? (TalteTroPlayerView) view : null;
        if(playerView == null) {
            return;
        }

        playerView.setResizeMode(resizeMode);
        playerView.setUseController(controls);
        playerView.setRepeatMode(repeatMode);
        playerView.setPlayWhenReady(autoplay);
        playerView.setAmbient(ambient);
    }
}
