/*
 * Resolves a "javascript" binding by loading the named script, turning the configured argument
 * object into plain JSON, and calling the named function through a JsEngine. On the main thread,
 * engines are kept in scriptCache by script name and loaded through a content provider created on
 * first use. On other threads, a fresh engine is built from resources and released after one call.
 * getDependencies reports the script name, the function name and each argument's targets.
 * onMessagesChanged releases every cached engine and drops the provider, so the next main-thread
 * call loads the script again.
 */
package javascript;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import taltetro.binding.ArgumentResolver;
import taltetro.binding.Resolver;
import taltetro.binding.BindingResolver;

import app.content.Content;
import app.content.ContentList;

import app.core.MessagesListener;
import app.core.ResourceAccess;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.content.DefaultContentProvider;

import app.util.JsonUtils;

/**
 * {@link Resolver} that resolves js by calling functions in js files.
 *
 * <h5>Example</h5>
 * <pre>{ 'type': 'javascript',
 *   'script': 'script.js',
 *   'function': 'func',
 *   'argument': { 'someObject': ...,
 *                 'someObject2': ...
 *               }
 *  }
 * </pre>
 * <p>
 * Above configuration would call {@code func} from {@code script.js} with a single object
 * holding the resolved values of the argument object.
 */
public class JavascriptResolver implements Resolver, MessagesListener {

    // Key value pairs with key=filename and value=engine running that script.
    private HashMap scriptCache = new HashMap<>();
    /**
     * Created by ensureProvider on the first main-thread cache miss and set back to null by
     * onMessagesChanged.
     */
    private DefaultContentProvider contentProvider;

    /**
     * Builds and registers the provider once; later calls return at once until onMessagesChanged
     * clears the field.
     */
    private void ensureProvider(Context context) {
        if (contentProvider != null) {
            return;
        }

        // The application context is used, so the provider does not keep the caller's context
        // alive, and this resolver is registered with it.
        contentProvider = new DefaultContentProvider(context.getApplicationContext());
        contentProvider.register(this);
    }

    /**
     * First resolves the "argument" object as a dictionary source through BindingResolver, then
     * resolves each resulting string again as an argument source. Content becomes a JSON object,
     * ContentList a JSON array, byte[] unwrapped Base64, and a String stays as it is. Returns null
     * when the config has no "argument" or the dictionary cannot be built.
     */
    private JSONObject resolveArguments(Context context, JSONObject config, Content model) {
        JSONObject args = null;

        try {
            if (config.has("argument")) {
                JSONObject asDictionary = new JSONObject();
                asDictionary.put("type", "dictionary");
                asDictionary.put("value", config.opt("argument"));

                // The cast assumes a dictionary source always resolves to a JSONObject.
                args = (JSONObject) BindingResolver.resolveObject(context, asDictionary, model);
            }
        } catch (JSONException ignore) {
            Logger.info("Could not create dictionary source from: %s", config);
        }

        // The per-key pass runs only when the dictionary produced something.
        if (!JsonUtils.isEmptyJson(args)) {
            JSONObject newArgument = new JSONObject();
            Iterator<String> it = args.keys();

            while (it.hasNext()) {
                String key = it.next();
                String sourceValue = null;

                try {
                    // getString fails for a missing key, and that key is logged and skipped;
                    // resolved values of any other type are not put into newArgument.
                    sourceValue = args.getString(key);
                    Object object = ArgumentResolver.resolve(context, sourceValue);
                    if (object instanceof Content) {
                        newArgument.put(key, ((Content) object).toJson());
                    } else if (object instanceof ContentList) {
                        newArgument.put(key, ((ContentList) object).toJsonArray());
                    } else if (object instanceof byte[]) {
                        byte[] contentBytes = (byte[]) object;
                        newArgument.put(key, Base64.encodeToString(contentBytes, Base64.NO_WRAP));
                    } else if (object instanceof String) {
                        newArgument.put(key, object);
                    }
                } catch (JSONException ignore) {
                    Logger.debug("Could not get value for key: %s", key);
                } catch (IOException ignore) {
                    Logger.debug("Could not get content for content key: %s", sourceValue);
                }
            }
            args = JsonUtils.mergeObjects(newArgument, args);
        }

        return args;
    }

    @Override
    public Set<String> getDependencies(BindingResolver resolver, JSONObject config, Content model, String defaultType) {
        Set<String> sources = new HashSet<>();

        try {
            String scriptFile = config.optString("script");
            sources.add(scriptFile);

            String func = config.optString("function");
            sources.add(func);

            JSONObject args = config.getJSONObject("argument");
            Iterator<String> keys = args.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    sources.addAll(resolver.resolveTargets(args.getString(key), model, defaultType));
                } catch (JSONException e) {
                    Logger.warn(e, "Could not get source for key: %s", key);
                }
            }
        } catch (JSONException e) {
            Logger.warn(e, "Could not resolve keys");
        }

        return sources;
    }

    @Override
    public Object evaluate(Context context, BindingResolver resolver, JSONObject config, Content model, String defaultType) {
        String scriptFile;
        String func;
        try {
            // Script and function names are text sources resolved against the model; if either key
            // is missing, evaluate returns null before any work.
            scriptFile = BindingResolver.resolveTextSource(context, config.getString("script"), model);
            func = BindingResolver.resolveTextSource(context, config.getString("function"), model);
        } catch (JSONException e) {
            Logger.warn(e, "Cannot resolve javascript without valid script and function.");
            return null;
        }

        // Times only argument resolution, not script loading or the call.
        long start = System.currentTimeMillis();
        JSONObject jsonArgument = resolveArguments(context, config, model);
        long stop = System.currentTimeMillis();
        Logger.debug("Resolving javascript arguments took: " + (stop - start) + " ms");

        JsEngine engine;
        // scriptCache and contentProvider are only read or filled when running on the main
        // looper's thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Only create or get engine from cache on the main thread. Store new engines in the cache.
            engine = (JsEngine) scriptCache.get(scriptFile);
            if (engine == null) {
                ensureProvider(context);

                String script = null;
                try {
                    // The cast assumes the provider hands back the script as text.
                    script = (String) contentProvider.getContent(scriptFile);
                } catch (IOException e) {
                    Logger.warn(e, "Could not load javascript file: %s", scriptFile);
                    return null;
                }
                // Building the engine runs the whole script once, which defines the functions that
                // later calls look up.
                engine = new JsEngine(script);
                scriptCache.put(scriptFile, engine);
            }
        } else {
            // Off the main thread, read the script directly and use an engine that is not cached.
            String script = null;
            try {
                // Off the main thread, the script is read through ResourceAccess instead of the
                // provider.
                ResourceAccess ra = new ResourceAccess(context);
                script = ra.readString(scriptFile);
            } catch (IOException e) {
                Logger.warn(e, "Could not load javascript file: %s", scriptFile);
                return null;
            }
            engine = new JsEngine(script);
            try {
                // The finally block releases this uncached engine even when the call throws,
                // because nothing else holds a reference to it.
                return engine.call(func, jsonArgument);
            } finally {
                engine.release();
            }
        }

        // A cached engine is not released here; the cache owns it until onMessagesChanged.
        return engine.call(func, jsonArgument);
    }

    @Override
    public void onMessagesChanged(String locale) {
        // Release all V8-engine instances.
        HashMap oldScripts = scriptCache;
        // A fresh map goes in before the old engines are released, so later lookups cannot return
        // a released engine.
        scriptCache = new HashMap<>();
        contentProvider.unregister();
        contentProvider = null;
        // Releases each old engine's function handles and runtime.
        for (Map.Entry entry : (Set<Map.Entry>) oldScripts.entrySet()) {
            ((JsEngine) entry.getValue()).release();
        }
    }

    @Override
    public String type() {
        // Must match the "type" value of the binding config.
        return "javascript";
    }
}
