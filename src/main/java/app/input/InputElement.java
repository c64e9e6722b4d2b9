/*
 * Extends the base layout configuration with an "inputtype" setting read from the JSON. When
 * applied to a ScannerView, it first runs the base layout step and then starts a scan with that
 * type and the layout name.
 */
package app.input;

import app.cells.LayoutConfig;

import android.content.Context;
import android.view.View;

import app.core.Theme;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class InputElement extends LayoutConfig {
    private final String inputType;

    public InputElement(Context context, JSONObject configuration) {
        super(context, configuration);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(configuration, "configuration");

        // A missing "inputtype" key gives the empty string, so inputType is never null.
        String optString = configuration.optString("inputtype", "");
        Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
        this.inputType = optString;
    }

    @Override
    public void apply(View view, android.view.ViewGroup.LayoutParams layoutParams, Theme theme) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(layoutParams, "params");
        Intrinsics.checkNotNullParameter(theme, "theme");
        super.apply(view, layoutParams, theme);
        // Scanning starts only after the base apply has set the layout, and views that are not
        // ScannerView are only laid out.
        if (view instanceof ScannerView) {
            ((ScannerView) view).startScan(this.inputType, getLayoutName());
        }
    }
}
