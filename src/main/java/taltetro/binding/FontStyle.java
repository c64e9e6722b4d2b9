package taltetro.binding;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import app.content.Content;
import app.core.ViewAction;

/**
 * Reads a media binding: the source value is the URI and its "auth" entry the authentication
 * type, as in image bindings.
 */
public final class FontStyle {

    /**
     * Null when the source is missing or resolves to empty text.
     */
    public static Uri resolveSourceUri(ViewAction binding, Context context, Content content) {
        String uri = BindingResolver.resolveText(context, binding.getSource(), content);
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    public static String resolveAuth(ViewAction binding, Context context, Content content) {
        JSONObject source = binding.getSource();
        return source != null ? BindingResolver.resolveTextSource(context, source.optString("auth", null), content) : null;
    }
}
