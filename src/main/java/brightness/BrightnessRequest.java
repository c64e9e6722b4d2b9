/*
 * Parses a non-empty request string as a Uri and exposes its "brightness" query parameter as a
 * string. Companion.parse throws ComponentException for an empty string. Otherwise the constructor
 * passes the Uri to UriParams and reads the parameter once.
 */
package brightness;

import android.net.Uri;
import android.text.TextUtils;

import app.component.ComponentException;
import app.component.UriParams;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BrightnessRequest extends UriParams {
    public static final Factory Companion = new Factory(null);
    private String brightness;

    public static final class Factory {
        public /* synthetic */ Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final BrightnessRequest parse(String uri) throws ComponentException {
            Intrinsics.checkNotNullParameter(uri, "request");
            if (!TextUtils.isEmpty(uri)) {
                Uri parsed = Uri.parse(uri);
                Intrinsics.checkNotNullExpressionValue(parsed, "parse(...)");
                return new BrightnessRequest(parsed);
            }
            throw new ComponentException("Request is empty");
        }

        private Factory() {
        }
    }

    protected BrightnessRequest(Uri uri) {
        super(uri);
        Intrinsics.checkNotNullParameter(uri, "request");
        // Null when the query has no brightness parameter; the value is kept as text and not
        // checked as a number.
        this.brightness = uri.getQueryParameter("brightness");
    }

    public final String getBrightness() {
        return this.brightness;
    }
}
