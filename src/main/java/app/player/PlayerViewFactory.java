/*
 * Creates player views for cells. Each call builds a new player view, parses the configuration
 * into a PlayerViewConfig, and applies it with the context's theme and the given layout parameters
 * before returning the view.
 */
package app.player;

import app.cells.CellManager;
import app.cells.ViewFactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.core.Theme;
import app.core.ThemeLoader;

import org.json.JSONObject;

import se.lanteno.taltetro.cell.dynamic.content.player.TalteTroPlayerView;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerViewFactory implements ViewFactory {

    @Override
    public View create(CellManager builder, Context context, JSONObject configuration, ViewGroup container, ViewGroup.LayoutParams layoutParams, int index) {
        Intrinsics.checkNotNullParameter(builder, "builder");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(layoutParams, "layoutParams");

        TalteTroPlayerView view = new TalteTroPlayerView(context, null, 0, 6, null);
        PlayerViewConfig config = new PlayerViewConfig(context, configuration);
        // The theme is fetched from the context on each call, and the check below throws if none
        // comes back.
        Theme theme = ThemeLoader.getTheme(context);
        Intrinsics.checkNotNullExpressionValue(theme, "getInstance(...)");
        config.apply(view, layoutParams, theme);
        return view;
    }
}
