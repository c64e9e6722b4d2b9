/*
 * Base for parameter objects read from a Uri's query string. The request id is parsed once in the
 * constructor. The typed getters parse the named parameter on each call and fall back to a
 * default, or to null, when it is absent, empty or unparseable.
 */
package app.component;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public abstract class UriParams {
    private static final String TAG = "b";
    private final String requestId;
    protected final Uri uri;

    protected UriParams(Uri uri) {
        this.uri = uri;
        this.requestId = parseRequestId(uri);
    }

    /**
     * A missing uri, a missing parameter and an empty value all give "0", so getRequestId never
     * returns null.
     */
    private static String parseRequestId(Uri uri) {
        if (uri == null) {
            return "0";
        }
        String requestIdParam = uri.getQueryParameter("requestid");
        if (TextUtils.isEmpty(requestIdParam)) {
            return "0";
        }
        return requestIdParam;
    }

    /**
     * parseBoolean gives true only for "true" in any letter case. A present value such as "yes"
     * yields false rather than the default, which is used only for an absent or empty parameter.
     */
    protected boolean getBoolean(String name, boolean defaultValue) {
        String param = uri.getQueryParameter(name);
        boolean value;
        if (!TextUtils.isEmpty(param)) {
            try {
                value = Boolean.parseBoolean(param);
                return value;
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid accuracy", e);
            }
        }
        return defaultValue;
    }

    /**
     * For "1.5" this returns 1.5. For "abc" the parse error is logged and defaultValue is
     * returned. Like every getter below, it needs a non-null uri.
     */
    protected double getDouble(String name, double defaultValue) {
        String param = uri.getQueryParameter(name);
        if (!TextUtils.isEmpty(param)) {
            try {
                return Double.parseDouble(param);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid accuracy", e);
            }
        }
        return defaultValue;
    }

    protected Double getDoubleOrNull(String name) {
        String param = uri.getQueryParameter(name);
        if (!TextUtils.isEmpty(param)) {
            try {
                return Double.parseDouble(param);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid accuracy", e);
            }
        }
        return null;
    }

    /**
     * Whole numbers only: "3.5", or a value outside int range, fails to parse and gives
     * defaultValue.
     */
    protected int getInt(String name, int defaultValue) {
        String param = uri.getQueryParameter(name);
        if (!TextUtils.isEmpty(param)) {
            try {
                return Integer.parseInt(param);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid accuracy", e);
            }
        }
        return defaultValue;
    }

    protected Integer getIntOrNull(String name) {
        String param = uri.getQueryParameter(name);
        if (!TextUtils.isEmpty(param)) {
            try {
                return Integer.parseInt(param);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid accuracy", e);
            }
        }
        return null;
    }

    protected long getLong(String name, long defaultValue) {
        String param = uri.getQueryParameter(name);
        if (!TextUtils.isEmpty(param)) {
            try {
                return Long.parseLong(param);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid accuracy", e);
            }
        }
        return defaultValue;
    }

    /**
     * Null when the uri has no path segments.
     */
    public String getLastSegment() {
        return uri.getLastPathSegment();
    }

    public String getRequestId() {
        return requestId;
    }
}
