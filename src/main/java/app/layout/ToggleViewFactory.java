/*
 * Builds toggle views step by step instead of through ViewBuilder.buildView. It reads the
 * attributes, creates the layout and applies the attributes, including the animation name. It then
 * fills the normal container and the hidden toggled container from their two subview lists, and
 * hands a ToggleBinding for the view to an AttachStateListener. Children get FrameLayout params
 * with gravity and margins from ToggleParamsBuilder.
 */
package app.layout;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.binding.ToggleBinding;
import app.cells.AttachStateListener;
import app.cells.CellConfigException;
import app.cells.CellManager;
import app.core.ThemeLoader;

import org.json.JSONObject;

public class ToggleViewFactory implements app.cells.ViewFactory, ViewFactory
{
    @Override
    public View create(CellManager cellManager, Context context, JSONObject json,
        ViewGroup parent, ViewGroup.LayoutParams layoutParams, int event) throws CellConfigException
    {
        ToggleAttributes attributes = createAttributes(context, json);
        ToggleLayout view = createView(context, attributes);
        // apply must come after createView, because ToggleAttributes.apply throws for any view
        // that is not a ToggleLayout.
        attributes.apply(view, layoutParams, ThemeLoader.getTheme(context));

        ViewBuilder.addSubviews(cellManager, this, attributes.getSubviews(),
            view.getSubviewContainer(), event);
        // Toggled subviews go into the container that starts hidden, so they appear only after the
        // first toggle.
        ViewBuilder.addSubviews(cellManager, this, attributes.getToggledSubviews(),
            view.getToggledContainer(), event);

        // The factory keeps neither the binding nor the listener; both are passed on with the
        // view.
        new AttachStateListener(new ToggleBinding(view, event)).attach(view);

        return view;
    }

    @Override
    public MarginLayoutFactory createLayoutFactory(Context context, JSONObject json)
    {
        return new ToggleParamsBuilder(context, json);
    }

    @Override
    public ToggleAttributes createAttributes(Context context, JSONObject json)
    {
        return new ToggleAttributes(context, json);
    }

    @Override
    public ToggleLayout createView(Context context, final SubviewContainerConfig attributes)
    {
        return new ToggleLayout(context)
        {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec)
            {
                super.onMeasure(widthSpec, heightSpec);
                // A null result keeps the first pass; otherwise the layout is measured again with
                // the returned specs.
                Pair<Integer, Integer> measured = attributes.measure(this, widthSpec, heightSpec);

                if (measured != null)
                {
                    // Measure again with the specs requested by the configuration
                    super.onMeasure(measured.first, measured.second);
                }
            }
        };
    }

    private static class ToggleParamsBuilder extends GravityMarginLayoutParams
    {
        ToggleParamsBuilder(Context context, JSONObject json)
        {
            super(context, json);
        }

        @Override
        public FrameLayout.LayoutParams createLayoutParams(Context context)
        {
            // Starts at zero width and height, with the gravity from the JSON, before the margins
            // are applied.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0,
                getGravity());

            applyMargins(params);

            return params;
        }
    }
}
