/*
 * Reads an animated frame's JSON configuration on top of the base container settings. It keeps
 * either an animations array or, when that array is absent, a single animation name, plus every
 * extra subview array whose key ends in "subviews". FrameLayoutFactory reads those keys and arrays
 * to fill matching containers, and apply hands the animation settings to an AnimatedFrameLayout.
 */
package app.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.core.Theme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;

public class AnimatedConfig extends SubviewContainerConfig {
    private final Map subviewMap = new HashMap();
    private final JSONArray animations;
    private final String animationType;

    public AnimatedConfig(Context context, JSONObject config) {
        super(context, config);

        animations = config.optJSONArray("animations");
        // The single animation name is read only when no animations array exists, so a config with
        // both uses the array and leaves the type null.
        animationType = (animations == null) ? config.optString("animation", null) : null;

        Iterator<String> keys = config.keys();
        while(keys.hasNext()) {
            String key = keys.next();

            // Keys such as "loadingsubviews" are collected here, while the plain "subviews" key
            // stays with the base config.
            if(key.endsWith("subviews") && !key.equals("subviews")) {
                try {
                    subviewMap.put(key, config.getJSONArray(key));
                } catch(JSONException exception) {
                    Logger.error("Could not resolve subview array for key: " + key + " in configuration:\n" + config);
                }
            }

        }

        // An empty loading array is always present, so the layout always gets a loading container
        // and the factory can count its children.
        if(!subviewMap.containsKey("loadingsubviews")) {
            subviewMap.put("loadingsubviews", new JSONArray());
        }

    }

    public JSONArray getSubviewArray(String key) {
        return (JSONArray)subviewMap.get(key);
    }

    public Set getSubviewKeys() {
        return subviewMap.keySet();
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams layoutParams, Theme theme) {
        super.apply(view, layoutParams, theme);

        if(!(view instanceof  AnimatedFrameLayout)) {
            throw new RuntimeException("Can not apply " + getClass() + " to " + view.getClass().getSimpleName());
        }

        AnimatedFrameLayout animatedFrameLayout = (AnimatedFrameLayout)view;
        animatedFrameLayout.setAnimationConfig(animations);
        animatedFrameLayout.setAnimationType(animationType);
    }

}
