/*
 * Shared steps for turning JSON into nested views: buildView asks a factory for the config and
 * container and applies the config, then addSubviews builds each child through the CellManager and
 * adds it with params from the same factory.
 */
package app.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.cells.CellConfigException;
import app.cells.CellManager;

import app.core.ThemeLoader;

import app.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ViewBuilder {

    public static void addSubviews(CellManager cellManager, ViewFactory viewFactory, JSONArray subviews, ViewGroup parentView, int previewMode) throws CellConfigException {
        try {
            for(int i = 0; i < subviews.length(); i++) {
                // A non-object entry throws JSONException, which stops the remaining children and
                // is rethrown as CellConfigException; children added earlier stay.
                JSONObject subviewConfig =  subviews.getJSONObject(i);
                // Params come from the parent's factory, since the parent layout type decides
                // which params class fits.
                ViewGroup.LayoutParams layoutParams = createLayoutParams(parentView.getContext(), viewFactory, subviewConfig);

                View view = cellManager.buildView(parentView.getContext(), subviewConfig, parentView, layoutParams, previewMode);
                parentView.addView(view, layoutParams);
            }

        } catch(JSONException e) {
            throw new CellConfigException("Could not read subview configuration", e);
        }
    }

    public static View buildView(CellManager cellManager, ViewFactory viewFactory, Context context, JSONObject view, ViewGroup.LayoutParams layoutParams, int previewMode) throws CellConfigException {
        SubviewContainerConfig attributes = viewFactory.createAttributes(context, view);
        ViewGroup linearLayout = viewFactory.createView(context, attributes);

        attributes.apply(linearLayout, layoutParams, ThemeLoader.getTheme(context));
        addSubviews(cellManager, viewFactory, attributes.getSubviews(), linearLayout, previewMode);

        return linearLayout;
    }

    public static ViewGroup.LayoutParams createLayoutParams(Context context, ViewFactory viewFactory, JSONObject viewConfig) {
        JSONObject androidViewConfig = viewConfig.optJSONObject("android");
        if(androidViewConfig != null) {
            // Entries in the "android" object are merged with the view config before the params
            // are read; which side wins is up to JsonUtils.mergeObjects.
            viewConfig = JsonUtils.mergeObjects(androidViewConfig, viewConfig);
        }

        return viewFactory.createLayoutFactory(context, viewConfig).createLayoutParams(context);
    }

}
