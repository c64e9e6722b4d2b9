/*
 * Builds an animated frame view from JSON. It parses an AnimatedConfig, creates an
 * AnimatedFrameLayout whose measuring defers to the config, applies the config, then fills the
 * main container and each keyed container through ViewBuilder. Child layout params come from
 * FrameLayoutParamsFactory, which places children by gravity and margins.
 */
package app.layout;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Iterator;

import app.cells.CellConfigException;
import app.cells.CellManager;

import app.core.ThemeLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class FrameLayoutFactory implements ViewFactory, app.cells.ViewFactory {

    @Override
    public View create(CellManager cellManager, Context context, JSONObject view, ViewGroup parent, ViewGroup.LayoutParams layoutParams, int previewMode) throws CellConfigException {
        AnimatedConfig configAttributes = createAttributes(context, view);

        AnimatedFrameLayout frameLayout = createView(context, configAttributes);
        // Besides the base settings, apply passes the animation rules and fixed type to the
        // layout.
        configAttributes.apply(frameLayout, layoutParams, ThemeLoader.getTheme(context));

        ViewBuilder.addSubviews(
                cellManager,
                FrameLayoutFactory.this,
                configAttributes.getSubviews(),
                frameLayout.getSubviewsContainer(),
                previewMode
        );

        // The keys include "loadingsubviews", so the loading container is filled here like any
        // other keyed container.
        Iterator it = configAttributes.getSubviewKeys().iterator();

        while(it.hasNext()) {
            String key = (String)it.next();
            JSONArray jsonArray = configAttributes.getSubviewArray(key);

            if(jsonArray == null) {
                continue;
            }

            // The layout built one container per key from this same config, so each key finds its
            // container.
            FrameLayout container = frameLayout.getContainer(key);
            ViewBuilder.addSubviews(cellManager, FrameLayoutFactory.this, jsonArray, container, previewMode);
        }

        // Without configured loading subviews a progress indicator is shown
        if(frameLayout.getLoadingSubviewsContainer().getChildCount() == 0) {
            frameLayout.showLoading(ThemeLoader.getTheme(context), configAttributes.getTheme());
        }

        return frameLayout;
    }

    @Override
    public MarginLayoutFactory createLayoutFactory(Context context, JSONObject config) {
        return new FrameLayoutParamsFactory(context, config);
    }

    @Override
    public AnimatedConfig createAttributes(Context context, JSONObject config) {
        return new AnimatedConfig(context, config);
    }

    @Override
    public AnimatedFrameLayout createView(Context context, SubviewContainerConfig attributes) {
        if(attributes instanceof AnimatedConfig) {
            return new AnimatedFrameLayout(context, (AnimatedConfig)attributes) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // The first pass measures normally; if the config returns a replacement width
                    // and height spec pair, the view is measured again with those specs.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                    Pair dimensions = attributes.measure(this, widthMeasureSpec, heightMeasureSpec);

                    if(dimensions != null) {
                        super.onMeasure((Integer)dimensions.first, (Integer)dimensions.second);
                    }

                }
            };
        }

        // Only an AnimatedConfig can configure this layout; any other config type fails at
        // creation.
        throw new RuntimeException("Trying to create a " + AnimatedFrameLayout.class.getSimpleName() + " with invalid attributes: " + attributes.getClass().getSimpleName());
    }

    private static class FrameLayoutParamsFactory extends GravityMarginLayoutParams {

        FrameLayoutParamsFactory(Context context, JSONObject config) {
            super(context, config);
        }

        @Override
        public FrameLayout.LayoutParams createLayoutParams(Context context) {
            // Width and height start at zero; gravity comes from the config's "position" words,
            // and margins are applied next.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0, getGravity());

            applyMargins(layoutParams);

            return layoutParams;
        }

    }

}
