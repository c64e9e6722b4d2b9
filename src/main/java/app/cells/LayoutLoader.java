/*
 * Reads layout JSON by name through ResourceAccess and parses it, caching each result by name.
 */
package app.cells;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.core.ResourceAccess;

import org.json.JSONException;
import org.json.JSONObject;

public class LayoutLoader {
    private final ResourceAccess loader;
    private Map layoutCache = new HashMap<String, JSONObject>();

    public LayoutLoader(ResourceAccess resources) {
        this.loader = resources;
    }

    /**
     * A cache hit returns the same JSONObject instance as before, so any change a caller makes is
     * seen by later loads. Read or parse failures are wrapped in LayoutException and are not
     * cached, so a later call tries again.
     */
    public JSONObject load(String layout) throws LayoutException {
        if (layoutCache.containsKey(layout)) {
            return (JSONObject) layoutCache.get(layout);
        } else {
            try {
                JSONObject object = new JSONObject(loader.readString(layout));
                layoutCache.put(layout, object);
                return object;
            } catch (JSONException ex) {
                throw new LayoutException("Could not parse layout: " + layout, ex);
            } catch (IOException ex) {
                throw new LayoutException("Could not load layout: " + layout, ex);
            }
        }
    }
}
