/*
 * Parses a document request URI into the list of accepted MIME types taken from its "type" query
 * parameter. parseRequest turns any parse exception into an empty URI, so construction still
 * proceeds.
 */
package document;

import android.net.Uri;

import app.component.UriParams;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DocumentRequest extends UriParams {
    public static final RequestFactory COMPANION = new RequestFactory(null);
    /**
     * An empty "type" value yields a list holding one empty string, not an empty list.
     */
    private final List mimeTypes;

    public DocumentRequest(Uri uri, DefaultConstructorMarker defaultConstructorMarker) {
        this(uri);
    }

    public final List getMimeTypes() {
        return this.mimeTypes;
    }

    private DocumentRequest(Uri uri) {
        super(uri);
        Uri requestUri = this.uri;
        List list;
        String parameterType = requestUri == null ? null : requestUri.getQueryParameter("type");
        if (parameterType == null || (list = StringsKt.split(parameterType, new String[]{","}, false, 0)) == null) {
            list = CollectionsKt.listOf("*/*");
        }
        this.mimeTypes = list;
    }

    public static final class RequestFactory {
        public RequestFactory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final DocumentRequest parseRequest(String str) {
            Uri uriParse;
            try {
                uriParse = Uri.parse(str);
            } catch (Exception e) {
                uriParse = Uri.EMPTY;
            }
            Intrinsics.checkNotNull(uriParse);
            return new DocumentRequest(uriParse, null);
        }

        private RequestFactory() {
        }
    }
}
