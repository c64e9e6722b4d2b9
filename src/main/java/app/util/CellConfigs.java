package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.content.ContentList;
import app.core.ResourceAccess;
import taltetro.binding.BindingResolver;

/**
 * Reads the common keys of page and cell configurations.
 */
public class CellConfigs {
    private static final String TAG = "CellConfigs";

    public static String getContentProvider(JSONObject config) {
        return config.optString("contentprovider", null);
    }

    public static String getItemContentKey(JSONObject config) {
        return config.optString("itemcontentkey", "items");
    }

    /**
     * Only the exact string "vertical" gives vertical; anything else, including a missing value,
     * gives horizontal.
     */
    public static int getOrientation(JSONObject config) {
        return "vertical".equals(config.optString("orientation", null)) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
    }

    public static int getInvertedOrientation(JSONObject config) {
        return getOrientation(config) == LinearLayout.HORIZONTAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
    }

    /**
     * "gravity" holds words split by spaces, which are ORed: "bottom right" gives
     * Gravity.BOTTOM | Gravity.RIGHT. Unknown words add nothing.
     */
    public static int getGravity(JSONObject config) {
        int gravity = Gravity.NO_GRAVITY;
        for (String word : config.optString("gravity").split(" ")) {
            if ("top".equals(word)) {
                gravity |= Gravity.TOP;
            } else if ("bottom".equals(word)) {
                gravity |= Gravity.BOTTOM;
            } else if ("left".equals(word)) {
                gravity |= Gravity.LEFT;
            } else if ("right".equals(word)) {
                gravity |= Gravity.RIGHT;
            } else if ("center_horizontal".equals(word)) {
                gravity |= Gravity.CENTER_HORIZONTAL;
            } else if ("center_vertical".equals(word)) {
                gravity |= Gravity.CENTER_VERTICAL;
            } else if ("center".equals(word)) {
                gravity |= Gravity.CENTER;
            }
        }
        return gravity;
    }

    /**
     * Level 0 - 100: "low" gives 0, "medium" 50, and empty or "high" 100. Other text must be a
     * number; anything else gives 100.
     */
    public static int parseLevel(String level) {
        if ("low".equals(level)) {
            return 0;
        } else if ("medium".equals(level)) {
            return 50;
        } else if (TextUtils.isEmpty(level) || "high".equals(level)) {
            return 100;
        }
        try {
            return Integer.parseInt(level);
        } catch (NumberFormatException e) {
            return 100;
        }
    }

    /**
     * The name may be a resource or inline JSON. Resources are tried first. Returns null for an
     * empty name or a config that cannot be read.
     */
    public static JSONObject loadCellConfig(ResourceAccess resources, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            if (resources.isAvailable(name)) {
                return new JSONObject(resources.readString(name));
            }
            return new JSONObject(name);
        } catch (IOException e) {
            Log.e(TAG, "Could not load cell config", e);
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse cell config", e);
        }
        return null;
    }

    /**
     * Resolves the cell name under key in layout against every item and returns the distinct
     * names in first-seen order.
     */
    public static List<String> resolveUniqueItems(Context context, ContentList items, JSONObject layout, String key) {
        List<String> names = new ArrayList<>();
        String cell = layout.optString(key, null);
        if (TextUtils.isEmpty(cell) || items == null) {
            return names;
        }
        JSONObject source = BindingResolver.parseSource(cell);
        for (int i = 0; i < items.size(); i++) {
            String name = BindingResolver.resolveText(context, source, items.get(i));
            if (!TextUtils.isEmpty(name) && !names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
