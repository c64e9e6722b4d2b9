/*
 * Builds a spinner view from a JSON cell configuration. An ArrowCell wraps the configuration and
 * is applied to a new ArrowSpinner with the theme loaded for the context.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.binding.SpinnerBinding;
import app.cells.AttachStateListener;
import app.cells.CellManager;
import app.cells.LayoutConfig;
import app.cells.ViewFactory;
import app.core.ThemeLoader;

import org.json.JSONObject;

public class ArrowCellFactory implements ViewFactory {

    @Override
    public View create(
            CellManager manager,
            Context context,
            JSONObject cfg,
            ViewGroup parent,
            ViewGroup.LayoutParams params,
            int index
    ) {
        LayoutConfig config = new ArrowCell(context, cfg);
        ArrowSpinner target = new ArrowSpinner(context, config);
        config.apply(target, params, ThemeLoader.getTheme(context));

        // A SpinnerBinding for this cell index is handed to an AttachStateListener, which is
        // attached to the spinner before the spinner is returned.
        new AttachStateListener(new SpinnerBinding(target, index))
               .attach(target);
        return target;
    }

}
