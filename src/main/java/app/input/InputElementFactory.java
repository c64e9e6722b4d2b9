/*
 * Creates input views from JSON configuration for the cell layout system. It builds an
 * InputElement, wraps it in a SizedInputView that consults it when measuring, and applies it with
 * the current theme and the given layout params. The view is returned without being added to
 * parent.
 */
package app.input;

import app.cells.CellManager;
import app.cells.ViewFactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.core.Theme;
import app.core.ThemeLoader;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class InputElementFactory implements ViewFactory {
    @Override
    public View create(CellManager cellManager, Context context, JSONObject configuration, ViewGroup parent, android.view.ViewGroup.LayoutParams layoutParams, int i) {
        Intrinsics.checkNotNullParameter(cellManager, "builder");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        Intrinsics.checkNotNullParameter(parent, "container");
        Intrinsics.checkNotNullParameter(layoutParams, "layoutParams");
        InputElement elementConfig = new InputElement(context, configuration);
        SizedInputView view = new SizedInputView(context, elementConfig);
        // The theme is looked up per call from the context and passed into apply.
        Theme instance = ThemeLoader.getTheme(context);
        Intrinsics.checkNotNullExpressionValue(instance, "getInstance(...)");
        // Applying here runs startScan once for each created view, before the caller receives it.
        elementConfig.apply(view, layoutParams, instance);
        return view;
    }
}
