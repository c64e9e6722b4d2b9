/*
 * Builds a linear layout from JSON by handing itself to ViewBuilder.buildView. The created
 * LinearLayout lets its config replace the measure specs, and each child gets params carrying
 * gravity, margins and a weight.
 */
package app.layout;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.cells.CellConfigException;
import app.cells.CellManager;

import org.json.JSONObject;

public class LinearLayoutFactory implements ViewFactory, app.cells.ViewFactory {

    @Override
    public View create(CellManager cellManager, Context context, JSONObject view, ViewGroup parent, ViewGroup.LayoutParams layoutParams, int previewMode) throws CellConfigException {
        // buildView calls back into this factory for the config, the container view and each
        // child's params.
        return ViewBuilder.buildView(cellManager, this, context, view, layoutParams, previewMode);
    }

    @Override
    public ViewGroup createView(Context context, final SubviewContainerConfig config) {
        return new LinearLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // A non-null spec pair from the config causes a second measure with those specs
                // after the normal one.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                Pair dimensions = config.measure(this, widthMeasureSpec, heightMeasureSpec);

                if(dimensions != null) {
                    super.onMeasure((Integer)dimensions.first, (Integer)dimensions.second);
                }

            }
        };
    }

    @Override
    public MarginLayoutFactory createLayoutFactory(Context context, JSONObject config) {
        return new LinearLayoutParamsFactory(context, config);
    }

    @Override
    public LinearLayoutConfig createAttributes(Context context, JSONObject config) {
        return new LinearLayoutConfig(context, config);
    }

    private static class LinearLayoutParamsFactory extends GravityMarginLayoutParams {
        private final int weight;

        LinearLayoutParamsFactory(Context context, JSONObject config) {
            super(context, config);
            // Weight defaults to 0, so a child takes no share of extra space unless one is
            // configured.
            this.weight = config.optInt("weight", 0);
        }

        @Override
        public LinearLayout.LayoutParams createLayoutParams(Context context) {
            // Width and height start at zero before margins, gravity and weight are applied.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);

            applyMargins(layoutParams);

            layoutParams.gravity = getGravity();
            layoutParams.weight = this.weight;

            return layoutParams;
        }

    }

}
