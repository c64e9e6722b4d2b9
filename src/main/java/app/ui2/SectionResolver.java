/*
 * Computes a section title for a content item from page config: from the section template if one
 * is given, otherwise from the value at sectionkey. A ContentException switches to the
 * sectionfallback template, and a null result becomes the localized default section name.
 */
package app.ui2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.core.LocalizationManager;
import app.core.StringIds;

import taltetro.binding.BindingResolver;
import app.content.Content;
import app.content.ContentException;

import org.json.JSONObject;

public class SectionResolver {
    private static final String TAG = "u0";

    private Context context;

    private String sectionKey;

    private JSONObject section;

    private JSONObject fallback;

    /**
     * con must be non-null; sectionkey defaults to an empty string.
     */
    public SectionResolver(Context context, JSONObject con) {
        this.context = context;

        this.section = con.optJSONObject("section");
        this.sectionKey = con.optString("sectionkey");
        this.fallback = parseFallback(con);
    }

    /**
     * Overridable hook that builds the fallback template from sectionfallback.
     */
    protected JSONObject parseFallback(JSONObject con) {
        return BindingResolver.parseSource(con.optString("sectionfallback", null));
    }

    public String resolve(Content content) {
        String result;
        try {
            if (section != null) {
                result = BindingResolver.resolveText(context, section, content);
            } else {
                result = content.getString(sectionKey);
            }
        } catch (ContentException e) {
            result = BindingResolver.resolveText(context, fallback, content);
        }

        if (result == null) {
            result = LocalizationManager.getInstance().getString(StringIds.DEFAULT_SECTION);
            Log.i(TAG, "Using default fallback value for section");
        }

        return result;
    }

    public boolean hasSection() {
        // True when either a sectionkey or a section template was configured.
        return !TextUtils.isEmpty(sectionKey) || section != null;
    }
}
