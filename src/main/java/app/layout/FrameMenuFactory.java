/*
 * Builds a menu frame from JSON: a MenuLayoutConfig supplies the menu width, a MenuWidthFrame
 * receives it through apply, and the configured subviews are added straight into the frame. When
 * no subviews were configured, a tinted menu icon is added instead. Children get FrameLayout
 * params with gravity and margins from the config.
 */
package app.layout;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.cells.CellConfigException;
import app.cells.CellManager;

import app.core.ThemeLoader;

import org.json.JSONObject;

public class FrameMenuFactory implements ViewFactory, app.cells.ViewFactory {

    @Override
    public SubviewContainerConfig createAttributes(Context context, JSONObject config) {
        return new MenuLayoutConfig(context, config);
    }

    @Override
    public View create(CellManager cellManager, Context context, JSONObject view, ViewGroup parent, ViewGroup.LayoutParams layoutParams, int previewMode) throws CellConfigException {
        SubviewContainerConfig config = createAttributes(context, view);
        final MenuWidthFrame menuWidthFrame = createView(context, config);

        config.apply(menuWidthFrame, layoutParams, ThemeLoader.getTheme(context));
        // Subviews go directly into the frame, so the child count afterwards tells whether any
        // were configured.
        ViewBuilder.addSubviews(cellManager, FrameMenuFactory.this, config.getSubviews(), menuWidthFrame,  previewMode);

        if(menuWidthFrame.getChildCount() == 0) {
            menuWidthFrame.applyMenuIcon(ThemeLoader.getTheme(context), config.getTheme());
        }

        return menuWidthFrame;
    }

    @Override
    public MenuWidthFrame createView(Context context, final SubviewContainerConfig config) {
        return new MenuWidthFrame(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // After the normal measure, a non-null width and height spec pair from the config
                // triggers a second measure with those specs.
                Pair dimensions = config.measure(this, widthMeasureSpec, heightMeasureSpec);

                if(dimensions != null) {
                    super.onMeasure((Integer)dimensions.first, (Integer)dimensions.second);
                }

            }
        };

    }

    @Override
    public MarginLayoutFactory createLayoutFactory(Context context, JSONObject config) {
        return new FrameMenuParamsFactory(context, config);
    }

    private static class FrameMenuParamsFactory extends GravityMarginLayoutParams {

        FrameMenuParamsFactory(Context ctx, JSONObject config) {
            super(ctx, config);
        }

        @Override
        public ViewGroup.MarginLayoutParams createLayoutParams(Context context) {
            // Gravity is set through the constructor; width and height start at zero before the
            // margins are applied.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0, this.getGravity());

            this.applyMargins(layoutParams);

            return layoutParams;
        }

    }

}
