/*
 * View factory for scrolling containers, configured by ScrollViewConfig. createView returns a
 * HorizontalScrollView when the direction is LinearLayout.HORIZONTAL, or a NestedScrollView
 * otherwise, and both use the same two-pass measure hook. Children get FrameLayout params, which
 * suits both scroll views because each extends FrameLayout.
 */
package app.layout;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import app.cells.CellConfigException;
import app.cells.CellManager;

import org.json.JSONObject;

public class ScrollViewFactory2 implements app.cells.ViewFactory, ViewFactory
{
    @Override
    public SubviewContainerConfig createAttributes(Context context, JSONObject json) throws CellConfigException
    {
        // Returns ScrollViewConfig, the only config type that createView accepts.
        return new ScrollViewConfig(context, json);
    }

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
        throws CellConfigException
    {
        // A config from another factory, such as ScrollAttributes, is rejected here before any
        // view is made.
        if (!(config instanceof ScrollViewConfig))
            throw new CellConfigException("Can not apply attributes: " + config);

        ScrollViewConfig casted = (ScrollViewConfig) config;

        ViewGroup result;

        // Any other direction value, vertical or unknown, yields a NestedScrollView.
        if (casted.getScrollDirection() == LinearLayout.HORIZONTAL)
        {
            result = new HorizontalScrollView(context)
            {
                @Override
                protected void onMeasure(int widthSpec, int heightSpec)
                {
                    super.onMeasure(widthSpec, heightSpec);
                    // A null result keeps the first pass; otherwise both specs are replaced and
                    // the view is measured again.
                    Pair<Integer, Integer> measured = config.measure(this, widthSpec, heightSpec);

                    if (measured != null)
                    {
                        // Measure again with the specs requested by the configuration
                        super.onMeasure(measured.first, measured.second);
                    }
                }
            };
        }
        else
        {
            result = new NestedScrollView(context)
            {
                @Override
                protected void onMeasure(int widthSpec, int heightSpec)
                {
                    super.onMeasure(widthSpec, heightSpec);
                    // Same hook as the horizontal case, applied to the vertical view.
                    Pair<Integer, Integer> measured = config.measure(this, widthSpec, heightSpec);

                    if (measured != null)
                    {
                        // Measure again with the specs requested by the configuration
                        super.onMeasure(measured.first, measured.second);
                    }
                }
            };
        }

        // Turned off so this view's scrolling is not shared with a nested-scrolling parent.
        ViewCompat.setNestedScrollingEnabled(result, false);
        // Content may draw into the padding, so the padding acts as an inset that scrolls with the
        // content.
        result.setClipToPadding(false);

        return result;
    }

    @Override
    public MarginLayoutFactory createLayoutFactory(Context context, JSONObject json)
    {
        return new ScrollParamsBuilder(context, json);
    }

    private static class ScrollParamsBuilder extends GravityMarginLayoutParams
    {
        ScrollParamsBuilder(Context context, JSONObject json)
        {
            super(context, json);
        }

        @Override
        public FrameLayout.LayoutParams createLayoutParams(Context context)
        {
            // Gravity is set after the margins here; the order does not change the result.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);

            applyMargins(params);

            params.gravity = getGravity();

            return params;
        }
    }
}
