/*
 * Wraps one V8 runtime that runs a script once and then calls its global functions by name. A
 * JSONObject argument is turned into V8 objects, and the V8 result is turned back into JSON or a
 * string. Function handles are cached per name, and they and the runtime stay alive until
 * release(); the engine must not be used after that. Each call releases the V8 values it built for
 * the argument, and the result converters release the values they read.
 */
package javascript;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsEngine {
    private final V8 runtime;
    /**
     * V8Function handles by name, filled lazily by call and released by release.
     */
    private final HashMap functionCache = new HashMap();

    public JsEngine(String script) {
        runtime = V8.createV8Runtime();
        // Running the script at construction makes its top-level functions globals that
        // runtime.getObject can find.
        runtime.executeVoidScript(script);
    }

    /**
     * Arrays and objects become JSONArray and JSONObject. Other values, including undefined and
     * primitives, become their string form, so a JS result of 42 is returned as "42"; null stays
     * null.
     */
    private Object toJava(Object v8) {
        if (v8 instanceof V8Value && !((V8Value) v8).isUndefined()) {
            // V8Array is a V8Object, so the array check has to come first.
            if (v8 instanceof V8Array) {
                return toJsonArray((V8Array) v8);
            } else if (v8 instanceof V8Object) {
                return toJsonObject((V8Object) v8);
            } else {
                Logger.error("Could not parse %s", v8.toString());
            }
        }
        return v8 != null ? v8.toString() : null;
    }

    private JSONArray toJsonArray(V8Array v8Array) {
        JSONArray result = new JSONArray();

        int length = v8Array.length();

        for (int i = 0; i < length; i++) {
            int type = v8Array.getType(i);
            switch (type) {
                case V8Value.V8_ARRAY:
                    result.put(toJsonArray(v8Array.getArray(i)));
                    break;
                case V8Value.V8_OBJECT:
                    result.put(toJsonObject(v8Array.getObject(i)));
                    break;
                default:
                    // Values other than arrays and objects are stored as get returns them.
                    result.put(v8Array.get(i));
                    break;
            }
        }

        // Releases the array it was given, so callers must not touch it afterwards; nested arrays
        // and objects are released by the recursive calls.
        v8Array.release();
        return result;
    }

    private JSONObject toJsonObject(V8Object v8Obj) {
        JSONObject result = new JSONObject();

        String[] keys = v8Obj.getKeys();

        for (String key : keys) {
            try {
                int type = v8Obj.getType(key);
                switch (type) {
                    case V8Value.V8_ARRAY:
                        result.put(key, toJsonArray(v8Obj.getArray(key)));
                        break;
                    case V8Value.V8_OBJECT:
                        result.put(key, toJsonObject(v8Obj.getObject(key)));
                        break;
                    default:
                        result.put(key, v8Obj.get(key));
                        break;
                }
            } catch (JSONException e) {
                // A key that fails is logged and skipped, and the other keys are still copied.
                Logger.warn(e, "Could not read value");
            }
        }

        v8Obj.release();
        return result;
    }

    /**
     * Each V8Array created is added to cache, so call can release it; nested values recurse with
     * the same cache. Any other element type, such as a Long, is logged and left out, so later
     * elements move down one index; for example, [1L, "a"] becomes ["a"].
     */
    private V8Array toV8Array(V8 runtime, ArrayList cache, JSONArray array) {
        V8Array result = new V8Array(runtime);
        cache.add(result);

        int length = array.length();
        for (int i = 0; i < length; i++) {
            Object obj = array.opt(i);
            if (obj instanceof JSONObject) {
                result.push(toV8Object(runtime, cache, (JSONObject) obj));
            } else if (obj instanceof JSONArray) {
                result.push(toV8Array(runtime, cache, (JSONArray) obj));
            } else if (obj instanceof String) {
                result.push((String) obj);
            } else if (obj instanceof Boolean) {
                result.push((Boolean) obj);
            } else if (obj instanceof Integer) {
                result.push((Integer) obj);
            } else if (obj instanceof Double) {
                result.push((Double) obj);
            } else {
                Logger.error("Could not translate from JSON to V8Object %s", obj.toString());
            }
        }

        return result;
    }

    /**
     * Works like toV8Array for objects: each created V8Object goes into arrayCache, and a value of
     * an unsupported type is logged and its key left out.
     */
    private V8Object toV8Object(V8 runtime, ArrayList arrayCache, JSONObject obj) {
        V8Object result = new V8Object(runtime);
        arrayCache.add(result);
        Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = obj.opt(key);
            if (value instanceof JSONObject) {
                result.add(key, toV8Object(runtime, arrayCache, (JSONObject) value));
            } else if (value instanceof JSONArray) {
                result.add(key, toV8Array(runtime, arrayCache, (JSONArray) value));
            } else if (value instanceof String) {
                result.add(key, (String) value);
            } else if (value instanceof Boolean) {
                result.add(key, (boolean) value);
            } else if (value instanceof Integer) {
                result.add(key, (int) value);
            } else if (value instanceof Double) {
                result.add(key, (double) value);
            } else {
                Logger.error("Could not translate from JSON to V8Object %s", value != null ? value.toString() : null);
            }
        }

        return result;
    }

    public Object call(String name, JSONObject argument) {
        // The cast assumes the global with this name is a function; the handle is looked up once
        // and then reused.
        V8Function function = (V8Function) functionCache.get(name);
        if (function == null) {
            function = (V8Function) runtime.getObject(name);
            functionCache.put(name, function);
        }
        // The parameter array always holds exactly one element, and a null argument is pushed as
        // null.
        V8Array parameters = new V8Array(runtime);
        V8Object v8Argument = null;
        // Collects every V8Array and V8Object built for the argument, including the top-level one,
        // so they can be released after the call.
        ArrayList arrayCache = new ArrayList();
        if (argument != null) {
            v8Argument = toV8Object(runtime, arrayCache, argument);
        }
        parameters.push(v8Argument);
        Object result;
        try {
            // The function is called with no receiver, and toJava converts the result and releases
            // any V8 array or object it returned.
            result = function.call(null, parameters);
            result = toJava(result);
        } finally {
            // All arrays and objects created for arguments must be released.
            for (V8Value value : (ArrayList<V8Value>) arrayCache) {
                value.release();
            }
            if (v8Argument != null) {
                v8Argument.release();
            }
            parameters.release();
        }
        return result;
    }

    /**
     * Function handles are released before the runtime that owns them.
     */
    public void release() {
        // All functions must be released.
        for (Map.Entry<String, V8Function> entry : (Set<Map.Entry>) functionCache.entrySet()) {
            entry.getValue().release();
        }

        // The runtime itself must be released.
        runtime.release();
    }
}
