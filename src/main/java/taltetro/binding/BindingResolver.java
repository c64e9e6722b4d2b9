/*
 * Turns binding sources into values, dispatching on their "type" to Resolver objects held by a
 * process-wide singleton. A binding source is a JSON object with a "type" and usually a "value".
 * Plain strings are parsed first: JSON text is used as an object, a leading "$" makes a lookup of
 * the rest, and anything else becomes a literal. The static helpers expand localization
 * placeholders in the source's value before resolving, and optionally in the result when
 * "localizevalue" is true. resolveSourceValue may swap the content for a "content" override, calls
 * the resolver, falls back to a "fallback" source on null or malformed input, and runs
 * "operations" over the result. resolveTargetSet asks the same resolvers which keys a source
 * depends on.
 */
package taltetro.binding;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.LocalizationManager;
import operations.OperationProcessor;
import app.content.Content;
import app.content.JsonContent;
import app.logging.Logger;
import javascript.JavascriptResolver;

public class BindingResolver {
    /**
     * Maps a type name to its Resolver; registering a second resolver with the same type name
     * replaces the first.
     */
    private final Map functions = new HashMap();
    private static volatile BindingResolver instance;

    /**
     * Registers the built-in types once, when the singleton is first created.
     */
    private BindingResolver() {
        registerType(new LiteralType());
        registerType(new LookupType());
        registerType(new FormatFunction());
        registerType(new ConcatFunction());
        registerType(new UnixTimeFunction());
        registerType(new CountFunction());
        registerType(new DateFormatFunction());
        registerType(new ArithmeticFunction());
        registerType(new SizeFunction());
        registerType(new DictionaryFunction());
        registerType(new LocalModificationsType());
        registerType(new DeviceFunction());
        registerType(new UnreadCountFunction());
        registerType(new TimeSinceFunction());
        registerType(new JavascriptResolver());
        registerType(new TimeUntilFunction());
    }

    /**
     * Examples: "$title" becomes {type: lookup, value: "title"}, "hello" becomes {type: literal,
     * value: "hello"}, and text that parses as a JSON object is returned as that object. Null
     * input gives null.
     */
    public static JSONObject parseSource(String source) {
        if (source == null) {
            return null;
        }
        try {
            return new JSONObject(source);
        } catch (JSONException e) {
            // Not a JSON-object
        }
        try {
            JSONObject result = new JSONObject();
            if (source.startsWith("$")) {
                // Lookup
                result.put("type", "lookup");
                result.put("value", source.substring(1));
            } else {
                // Literal
                result.put("type", "literal");
                result.put("value", source);
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * If building the object fails, an empty object is returned; having no "type", it resolves to
     * null through the error path in resolveSourceValue.
     */
    public static JSONObject lookupSource(String key) {
        JSONObject lookup = new JSONObject();
        try {
            lookup.put("type", "lookup");
            lookup.put("value", key);
            return lookup;
        } catch (JSONException e) {
            Logger.error(e, "Could not create lookup binding");
            return new JSONObject();
        }
    }

    public static Object resolveSource(Context appContext, String source, Content content) {
        return resolveObject(appContext, parseSource(source), content);
    }

    /**
     * A null source gives null without reading source, because the instanceof check fails first.
     * Only String results are localized.
     */
    public static Object resolveObject(Context appContext, JSONObject source, Content content) {
        final Object value = resolveValue(appContext, source, content, "value");
        if (value instanceof String && source.optBoolean("localizevalue", false)) {
            return LocalizationManager.getInstance().expandPlaceholders((String) value);
        } else {
            return value;
        }
    }

    /**
     * Resolves against a copy whose "value" has placeholders expanded, so the caller's object is
     * left as it is. The original is passed on when the value is an array or the copy fails.
     */
    public static Object resolveValue(Context context, JSONObject source, Content content, String key) {
        if (source == null) {
            return null;
        }
        BindingResolver resolver = BindingResolver.getInstance();
        return resolver.resolveSourceValue(context, copyWithResolvedValue(source), content, key);
    }

    public static String resolveTextSource(Context context, String source, Content content) {
        return resolveText(context, parseSource(source), content);
    }

    /**
     * Falls back to b only when a resolves to null; an empty string from a is still returned.
     */
    public static String resolveFirstText(Context context, JSONObject a, JSONObject b, Content content) {
        String resultA = resolveText(context, a, content);
        if (resultA != null) {
            return resultA;
        }
        return resolveText(context, b, content);
    }

    public static String resolveText(Context context, JSONObject source, Content content) {
        return resolveTextKey(context, source, content, "value");
    }

    /**
     * A null source is safe here too: a null value makes isEmpty true, so source is never read.
     * Empty results are never localized.
     */
    public static String resolveTextKey(Context context, JSONObject source, Content content, String key) {
        Object object = resolveValue(context, source, content, key);
        String stringValue = object != null ? object.toString() : null;
        if (!TextUtils.isEmpty(stringValue) && source.optBoolean("localizevalue", false)) {
            return LocalizationManager.getInstance().expandPlaceholders(stringValue);
        }
        return stringValue;
    }

    /**
     * A non-object value is read with optString, so numbers and booleans become text before
     * expansion (5 becomes "5").
     */
    private static JSONObject copyWithResolvedValue(JSONObject source) {
        // An array of sources stays an array: the type resolves each one.
        if (source.opt("value") instanceof JSONArray) {
            return source;
        }
        JSONObject valueObject = source.optJSONObject("value");
        Object value = valueObject != null ? resolveJsonValue(valueObject) : localizeText(source.optString("value"));
        try {
            // Copies by serializing and reparsing, so the put below does not alter the caller's
            // source.
            JSONObject copy = new JSONObject(source.toString());
            copy.put("value", value);
            return copy;
        } catch (JSONException e) {
            Logger.warn("Could not copy source");
            return source;
        }
    }

    /**
     * Expands placeholders in the serialized object and reparses it. If the expansion breaks JSON
     * syntax, the unexpanded object is kept.
     */
    private static JSONObject resolveJsonValue(JSONObject object) {
        try {
            String resolved = localizeText(object.toString());
            return new JSONObject(resolved);
        } catch (JSONException e) {
            return object;
        }
    }

    /**
     * A null from expandPlaceholders falls back to the input text.
     */
    private static String localizeText(String text) {
        String localized = LocalizationManager.getInstance().expandPlaceholders(text);
        return localized != null ? localized : text;
    }

    /**
     * True for text starting with '%', '{' or '$': "$name" is an expression, "name" is not, and
     * null or empty text is not.
     */
    public static boolean isBindingExpression(String source) {
        return source != null && source.length() != 0 && (source.charAt(0) == '%' || source.charAt(0) == '{' || source.charAt(0) == '$');
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls construct only one
     * instance.
     */
    public static BindingResolver getInstance() {
        if (instance == null) {
            synchronized (BindingResolver.class) {
                if (instance == null) {
                    instance = new BindingResolver();
                }
            }
        }
        return instance;
    }

    public Set resolveTargets(String source, Content content, String key) {
        return resolveTargetSet(parseSource(source), content, key);
    }

    /**
     * A null source, a missing "type" or an unregistered type all yield the empty set rather than
     * an error.
     */
    public Set resolveTargetSet(JSONObject source, Content content, String key) {
        if (source == null) {
            Logger.info("Resolving without source!");
            return Collections.EMPTY_SET;
        }

        try {
            String type = source.getString("type");
            Resolver fn = (Resolver) functions.get(type);
            if (fn == null) {
                Logger.info("Unknown type: " + type + ", in source: " + source);
                return Collections.EMPTY_SET;
            }

            return fn.getDependencies(this, source, content, key);
        } catch (JSONException e) {
            return Collections.EMPTY_SET;
        }
    }

    public void registerType(Resolver fn) {
        functions.put(fn.type(), fn);
    }

    /**
     * Converts any non-String result with toString, so a JSONObject result comes back as its JSON
     * text.
     */
    public String resolveStringValue(Context context, JSONObject source, Content content, String key) {
        Object object = resolveSourceValue(context, source, content, key);
        if (object == null) {
            return null;
        } else if (object instanceof String) {
            return (String) object;
        } else {
            return object.toString();
        }
    }

    public Object resolveSourceValue(Context appContext, JSONObject source, Content content, String key) {
        if (source == null) {
            Logger.info("Resolving without source!");

            return null;
        }

        JSONException cause;
        String type;
        Resolver fn;
        // Starts as the caller's content, so a fallback after a failure before the override uses
        // the original content.
        Content resolvingContext = content;

        try {
            type = source.getString("type");
            fn = (Resolver) functions.get(type);

            if (fn == null) {
                Logger.info("Unknown type: " + type + ", in source: " + source);
                return null;
            }

            long startTime = System.currentTimeMillis();
            // A "content" entry replaces the content the type is resolved against
            if (source.has("content")) {
                try {
                    String contentSrc = resolveTextSource(appContext, source.getString("content"), content);
                    Object obj;
                    if (contentSrc == null) {
                        obj = content;
                    } else if (contentSrc.startsWith("{")) {
                        obj = new JsonContent(contentSrc);
                    } else {
                        obj = ArgumentResolver.resolve(appContext, contentSrc);
                    }
                    if (obj instanceof Content) {
                        resolvingContext = (Content) obj;
                    }
                } catch (IOException e) {
                    Logger.debug("Failed to resolve override content for source: %s", source);
                    resolvingContext = content;
                }
            }
            // Timing covers the content override as well as the evaluation. It is logged only for
            // non-null results taking over 2 ms on the main thread.
            Object result = fn.evaluate(appContext, this, source, resolvingContext, key);
            long elapsed = System.currentTimeMillis() - startTime;
            if (result == null) {
                // Nothing resolved: use the fallback source, if any
                if (source.has("fallback")) {
                    return resolveObject(appContext, parseSource(source.optString("fallback")), resolvingContext);
                }
                return null;
            } else if (elapsed > 2 && Looper.myLooper() == Looper.getMainLooper()) {
                Logger.info("Resolving " + type + " binding took: " + elapsed + " ms");
            }
            // If "operations" is not a valid array, the failure is logged and the unmodified
            // result is returned.
            if (source.has("operations")) {
                try {
                    JSONArray operations = source.getJSONArray("operations");
                    return OperationProcessor.getInstance().applyAll(operations, result);
                } catch (JSONException e) {
                    Logger.warn("Could not perform value operations for source " + source);
                }
            }
            return result;
        } catch (JSONException e) {
            cause = e;
        }

        // Sources carrying a "config" entry fail without the error log; either way a "fallback"
        // entry is still tried.
        if (!source.has("config")) {
            Logger.error(cause, "Invalid source %s", source);
        }

        if (source.has("fallback")) {
            return resolveObject(appContext, parseSource(source.optString("fallback")), resolvingContext);
        } else {
            return null;
        }
    }
}
