/*
 * View factory for frame containers. create passes itself to ViewBuilder.buildView, and createView
 * returns a FrameLayout whose measurement can be redone with specs from the config. Children's
 * layout params come from FrameParamsBuilder, which produces FrameLayout params with gravity and
 * margins read from the JSON.
 */
package app.layout;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.cells.CellConfigException;
import app.cells.CellManager;

import org.json.JSONObject;

public class FrameViewFactory implements app.cells.ViewFactory, ViewFactory
{
    @Override
    public View create(CellManager cellManager, Context context, JSONObject json,
        ViewGroup parent, ViewGroup.LayoutParams layoutParams, int event) throws CellConfigException
    {
        View view = ViewBuilder.buildView(cellManager, this, context, json,
            layoutParams, event);

        return view;
    }

    @Override
    public ViewGroup createView(Context context, final SubviewContainerConfig config)
    {
        return new FrameLayout(context)
        {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec)
            {
                // The first pass uses the parent's specs, so the config can look at the measured
                // result.
                super.onMeasure(widthSpec, heightSpec);
                // A null result keeps the first pass; otherwise the pair holds new width and
                // height specs.
                Pair<Integer, Integer> measured = config.measure(this, widthSpec, heightSpec);

                if (measured != null)
                {
                    // Measure again with the specs requested by the configuration
                    super.onMeasure(measured.first, measured.second);
                }
            }
        };
    }

    @Override
    public MarginLayoutFactory createLayoutFactory(Context context, JSONObject json)
    {
        return new FrameParamsBuilder(context, json);
    }

    @Override
    public ScrollAttributes createAttributes(Context context, JSONObject json)
    {
        return new ScrollAttributes(context, json);
    }

    private static class FrameParamsBuilder extends GravityMarginLayoutParams
    {
        FrameParamsBuilder(Context context, JSONObject json)
        {
            super(context, json);
        }

        @Override
        public FrameLayout.LayoutParams createLayoutParams(Context context)
        {
            // Starts at zero width and height, with the gravity read from the JSON given in the
            // constructor.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0,
                getGravity());

            // Margins are applied to the new params before they are returned.
            applyMargins(params);

            return params;
        }
    }
}
