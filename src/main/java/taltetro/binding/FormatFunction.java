package taltetro.binding;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.content.Content;
import app.content.JsonContent;
import app.logging.Logger;
import app.util.JsonUtils;

public class FormatFunction implements Resolver {

    /**
     * Only "url" is recognised, which gives form encoding, so "a b&c" becomes "a+b%26c". Any other
     * encoding, and a null value, pass through unchanged.
     */
    public static String applyEncoding(String value, String encoding) {
        String result = value;
        if(value != null) {
            if("url".equals(encoding)) {
                try {
                    result = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    Logger.error(ex, "Failed to encode");
                }
            }
        }
        return result;
    }

    /**
     * Tries to get a resolved value for placeholder from injector.
     * If not available, input is used. The result is returned.
     * If the given encoding is not null, the string is encoded accordingly.
     */
    private String resolveTemplate(Context context, String placeholder, Content injector, Content input, String encoding) {
        String result = null;

        if (injector != null) {
            result = ArgumentResolver.resolveArgument(context, injector, placeholder);
        }
        // An empty injected result also falls back to input.
        if (TextUtils.isEmpty(result)) {
            result = ArgumentResolver.resolveArgument(context, input, placeholder);
        }
        if (encoding != null) {
            result = applyEncoding(result, encoding);
        }

        return result;
    }

    /**
     * Returns null when there is no "injections" object, and resolveTemplate then skips the
     * injector. Entries that resolve to null are left out. Text starting with "{" or "[" is stored
     * as parsed JSON when it parses.
     */
    private Content buildInjections(Context context, JSONObject obj, Content input) {
        try {
            JSONObject injects = obj.getJSONObject("injections");

            JSONObject resolvedInjectJson = new JSONObject();

            Iterator<String> iter = injects.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String rawVal = BindingResolver.resolveTextSource(context, injects.getString(key), input);
		        if(rawVal == null) {
		            continue;
		        }
                try {
                    if(rawVal.startsWith("{")) {
                        resolvedInjectJson.put(key, JsonUtils.parseJsonObject(rawVal));
                    } else if(rawVal.startsWith("[")) {
                        resolvedInjectJson.put(key, JsonUtils.parseJsonArray(rawVal));
                    }
                } catch (JSONException ex) {
                    Logger.warn("JSON parsing failed for string: %s", rawVal);
                }
                //Always put string in JSON in case all JSON parse fails
                if(!resolvedInjectJson.has(key)) {
                    resolvedInjectJson.put(key, rawVal);
                }
            }
            return new JsonContent(resolvedInjectJson);
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Extracts placeholders from format string.
     */
    private Set extractPlaceholders(String format) {
        // "Hi #{first} #{last}" gives {first, last}. The name ends at the first "}", so "#{a{b}}"
        // gives "a{b". An unclosed "#{" ends the scan.
        HashSet result = new HashSet();
        boolean loop = format != null;
        int pos = 0;
        while(loop) {
            int start = format.indexOf("#{", pos);
            if(start != -1) {
                start = start + 2;
                int end = format.indexOf("}", start);
                if(end != -1) {
                    String key = format.substring(start, end);
                    result.add(key);
                    pos = end + 1;
                } else {
                    loop = false;
                }
            } else {
                loop = false;
            }
        }
        return result;
    }

    @Override
    public Set getDependencies(BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        // Placeholders come from the format string stored under the binding's own key, and each
        // injection source adds its targets.
        Set result = extractPlaceholders(keyBinding.optString(key));
        JSONObject injectObj = keyBinding.optJSONObject("injections");
        if(injectObj != null) {
            Iterator<String> iter = injectObj.keys();
            while(iter.hasNext()) {
                String sourceKey = iter.next();
                try {
                    result.addAll(resolver.resolveTargets(injectObj.getString(sourceKey), input, key));
                } catch(JSONException ex) {
                    Logger.error(ex, "Could not add injection keys");
                }
            }
        }
        return result;
    }

    @Override
    public Object evaluate(Context context, BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        // optString returns "" for a missing key, so a missing format produces an empty string,
        // not null.
        String format = keyBinding.optString(key);
        boolean strict = keyBinding.optBoolean("strict", false);
        // With no "encoding" key this is null, and placeholders are left unencoded.
        String encoding = keyBinding.optString("encoding", null);
        StringBuffer buffer = new StringBuffer();

        //Injections are valid inside the braces
        Content injector = buildInjections(context, keyBinding, input);

        // Literal text is copied and each #{name} is replaced. "Hello #{name}!" with name "Ann"
        // gives "Hello Ann!". An unclosed "#{" is copied literally.
        boolean loop = format != null;
        int pos = 0;
        while(loop) {
            int start = format.indexOf("#{", pos);
            if(start != -1) {
                start = start + 2;
                int end = format.indexOf("}", start);
                if(end != -1) {
                    // The literal text between the previous placeholder and this "#{".
                    String substring = format.substring(pos, start - 2);
                    buffer.append(substring);

                    String placeholderName = format.substring(start, end);
                    String placeholderResolved = resolveTemplate(context, placeholderName, injector, input, encoding);
                    // In strict mode a single empty placeholder makes the whole result null.
                    // Otherwise the placeholder is dropped.
                    if(TextUtils.isEmpty(placeholderResolved) && strict) {
                        return null;
                    } else if (!TextUtils.isEmpty(placeholderResolved)) {
                        buffer.append(placeholderResolved);
                    }

                    pos = end + 1;
                } else {
                    String substring = format.substring(pos);
                    buffer.append(substring);
                    loop = false;
                }
            } else {
                String substring = format.substring(pos);
                buffer.append(substring);
                loop = false;
            }
        }

        return buffer.toString();
    }

    @Override
    public String type() {
        return "format";
    }

}
