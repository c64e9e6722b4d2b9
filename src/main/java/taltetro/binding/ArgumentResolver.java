package taltetro.binding;

import android.content.Context;

import java.io.IOException;

import app.content.Content;
import se.lanteno.taltetro.store.TaltetroContentProviderRouter;

/**
 * Looks up binding arguments: values under a key in a content object, and content items by name or URI.
 */
public class ArgumentResolver {

    /**
     * Returns the value under key in content, or null when either is null or nothing is stored there.
     */
    public static Object lookupArgument(Content content, String key) {
        if (content == null || key == null) {
            return null;
        }
        return content.optValue(key);
    }

    /**
     * The value under key in content as text, or null when there is none.
     */
    public static String resolveArgument(Context context, Content content, String key) {
        Object value = lookupArgument(content, key);
        return value != null ? value.toString() : null;
    }

    /**
     * Reads the content item named by the URI through the content providers: a Content, a list, the bytes of an
     * image or plain text.
     */
    public static Object resolve(Context context, String uri) throws IOException {
        return new TaltetroContentProviderRouter(context).getContent(uri);
    }
}
