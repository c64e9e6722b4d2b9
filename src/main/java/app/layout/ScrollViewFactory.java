/*
 * Builds a scrolling container from JSON through ViewBuilder.buildView, which calls back into this
 * factory for the config, the view and each child's layout params. The config picks the container:
 * a HorizontalScrollView for horizontal, otherwise a CellContainer, and in both the config may
 * replace the measure specs for a second measure. Nested scrolling is turned off on the result,
 * and children are placed with gravity and margins in FrameLayout params.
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

import org.json.JSONObject;

import app.cells.CellConfigException;
import app.cells.CellManager;

import app.widget.CellContainer;

public class ScrollViewFactory implements ViewFactory, app.cells.ViewFactory {

    @Override
    public SubviewContainerConfig createAttributes(Context context, JSONObject config) throws CellConfigException {
        return new ScrollViewConfig(context, config);
    }

    @Override
    public View create(CellManager cellManager, Context context, JSONObject view, ViewGroup parent, ViewGroup.LayoutParams layoutParams, int previewMode) throws CellConfigException {
        return ViewBuilder.buildView(cellManager, this, context, view, layoutParams, previewMode);
    }

    @Override
    public ViewGroup createView(Context context, SubviewContainerConfig attributes) throws CellConfigException {
        // Only a ScrollViewConfig carries a direction, so other config types fail with the checked
        // CellConfigException rather than a RuntimeException.
        if(!(attributes instanceof  ScrollViewConfig)) {
            throw new CellConfigException("Can not apply attributes: " + attributes);
        }

        // Example: orientation "horizontal" gives LinearLayout.HORIZONTAL here and a
        // HorizontalScrollView below.
        int direction = ((ScrollViewConfig)attributes).getScrollDirection();
        ViewGroup result;

        // Horizontal scrolling gets a horizontal scroll container
        if(direction == LinearLayout.HORIZONTAL) {
            result = new HorizontalScrollView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // After the normal measure, a non-null spec pair from the config triggers a
                    // second measure with those specs.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                    Pair dimensions = attributes.measure(this, widthMeasureSpec, heightMeasureSpec);

                    if(dimensions != null) {
                        super.onMeasure((Integer)dimensions.first, (Integer)dimensions.second);
                    }
                }
            };

        } else {
            // The vertical direction, also the default, uses a CellContainer with the same measure
            // override as the horizontal branch.
            result = new CellContainer(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                    Pair dimensions = attributes.measure(this, widthMeasureSpec, heightMeasureSpec);

                    if(dimensions != null) {
                        super.onMeasure((Integer)dimensions.first, (Integer)dimensions.second);
                    }

                }

            };
        }

        // ViewCompat.setNestedScrollingEnabled is called with false only when a container exists.
        if(result != null) {
            ViewCompat.setNestedScrollingEnabled(result, false);
        }

        return result;

    }

    @Override
    public MarginLayoutFactory createLayoutFactory(Context context, JSONObject config) {
        return new ScrollViewParamsFactory(context, config);
    }

    private static class ScrollViewParamsFactory extends GravityMarginLayoutParams {
        ScrollViewParamsFactory(Context context, JSONObject config) {
            super(context, config);
        }

        @Override
        public FrameLayout.LayoutParams createLayoutParams(Context context) {
            // Width and height start at zero; gravity is set after the margins.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);

            applyMargins(layoutParams);

            layoutParams.gravity = getGravity();

            return layoutParams;
        }

    }
}
