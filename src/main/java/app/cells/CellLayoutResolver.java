/*
 * Turns a raw cell layout JSON into its final form. resolve first overlays the "tablet" section
 * (only when asked) and then the "android" section. When the type is "import" it swaps in a layout
 * loaded through the LayoutLoader. It then merges styles from named classes, replaces padding and
 * margin constant names with numbers, and recurses into every key ending in "subviews". The class
 * and constant maps are supplied by the caller, and several steps change the passed JSON objects
 * in place.
 */
package app.cells;

import android.text.TextUtils;
import android.util.Log;

import app.util.JsonUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellLayoutResolver {
    private static final String TAG = "d";
    private final LayoutLoader layoutLoader;
    private final Map classes;
    private final Map constants;

    public CellLayoutResolver(LayoutLoader layoutLoader, Map classes, Map constants) {
        this.layoutLoader = layoutLoader;
        this.classes = classes;
        this.constants = constants;
    }

    private JSONObject applyClasses(JSONObject layout) {
        String classNames = layout.optString("class", null);
        if(TextUtils.isEmpty(classNames)) {
            return layout;
        }

        // The value is split on single spaces, so "a  b" yields an empty name that matches no
        // class and only logs a warning. Every class that is found merges into one shared style
        // object before that object is combined with the layout.
        String[] names = classNames.split(" ");
        JSONObject style = new JSONObject();
        for(String className : names) {
            TemplateMerger config = (TemplateMerger) this.classes.get(className);
            if(config == null) {
                Log.w(TAG, "No class defined for "+className);
            } else {
                config.mergeInto(style);
            }
        }

        return JsonUtils.mergeObjects(layout, style);
    }

    private JSONObject applyPaddingAndMargin(JSONObject layout) {
        applyConstants(layout, "padding");
        applyConstants(layout, "margin");
        return layout;
    }

    /**
     * Handles both an object of sides and a single value. For example, with constants {"gap":8.0},
     * padding {"left":"gap","top":"x"} becomes left 8.0 with top left unchanged, and padding "gap"
     * becomes 8.0.
     */
    private void applyConstants(JSONObject view, String key) {
        if(!view.has(key)) {
            return;
        }
        JSONObject sides = view.optJSONObject(key);
        try {
            if (sides != null) {
                Iterator<String> keys = sides.keys();
                while (keys.hasNext()) {
                    String side = keys.next();
                    String constantName = sides.getString(side);
                    if (constants.containsKey(constantName)) {
                        sides.put(side, constants.get(constantName));
                    }
                }
                view.put(key, sides);
            } else {
                String constantName = view.getString(key);
                if (constants.containsKey(constantName)) {
                    view.put(key, constants.get(constantName));
                }
            }
        } catch (JSONException e) {
            // A JSON error stops the remaining sides from being processed and is only logged.
            Log.e(TAG, "Could not apply constants to "+key);
        }
    }

    /**
     * Matches keys such as "subviews" or "headersubviews". The keys are gathered into a separate
     * set so that resolve can put new arrays while it loops over them.
     */
    private static Set collectSubviewKeys(JSONObject view) {
        Set keys = new HashSet<>();
        Iterator<String> it = view.keys();
        while(it.hasNext()) {
            String key = it.next();
            if(key.endsWith("subviews")) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * The order matters: platform sections merge before the import check, so an imported layout's
     * own "tablet" and "android" sections are not merged. The import also replaces the whole node,
     * so classes or padding written beside "type":"import" are dropped.
     */
    public JSONObject resolve(JSONObject layout, boolean useTabletOverrides) throws CellConfigException {
        if(useTabletOverrides) {
            // Merge in tablet style
            JSONObject tabletConfig = layout.optJSONObject("tablet");
            if(tabletConfig != null) {
                layout = JsonUtils.mergeObjects(tabletConfig, layout);
            }
        }

        JSONObject androidConfig = layout.optJSONObject("android");
        if(androidConfig != null) {
            layout = JsonUtils.mergeObjects(androidConfig, layout);
        }

        if("import".equals(layout.optString("type"))) {
            // This is a linked layout, load it
            try {
                Log.d(TAG, "Importing: "+layout.optString("layout"));
                // Wrapped so that callers handle a single exception type for configuration
                // failures.
                layout = layoutLoader.load(layout.optString("layout"));
            } catch (LayoutException e) {
                throw new CellConfigException("Could not import layout", e);
            }
        }

        // Merge in class style
        layout = this.applyClasses(layout);

        layout = this.applyPaddingAndMargin(layout);

        Set keys = collectSubviewKeys(layout);
        for(String key : (Set<String>) keys) {
            JSONArray subviews = layout.optJSONArray(key);
            if(subviews != null) {
                JSONArray childViews = new JSONArray();
                for(int i = 0; i < subviews.length(); i++) {
                    try {
                        // A child that is not a JSON object is skipped. A CellConfigException from
                        // any child propagates and aborts the whole resolve.
                        JSONObject childView = this.resolve(subviews.getJSONObject(i), useTabletOverrides);
                        childViews.put(childView);
                    } catch (JSONException e) {
                        Log.e(TAG, "Failed to resolve subview", e);
                    }
                }
                try {
                    // Skipped children are left out of the new array, so the indexes of later
                    // children shift down.
                    layout.put(key, childViews);
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to update subviews", e);
                }
            }
        }

        return layout;
    }

}
