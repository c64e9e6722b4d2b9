package taltetro.backend;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.core.IoUtils;

import df.g_2;

import he.p_2;

import org.json.JSONException;
import org.json.JSONObject;

import rf.a0_2;
import rf.v_2;
import rf.w_2;
import rf.z_2;

public abstract class RequestBodyBuilder {

    /**
     * A null or empty body gives a plain request with no body. A JSON body with method "get"
     * becomes a query string. A JSON body with file or content values becomes multipart. Anything
     * else is posted as the raw string.
     */
    public static z_2 createRequest(Context context, JSONObject config, String resolvedUrl, String body) {
        z_2 request;
        if (TextUtils.isEmpty(body)) {
            request = new z_2.a_2().l(resolvedUrl).b();
        } else {
            request = null;
            try {
                JSONObject json = new JSONObject(body);
                // config must be non-null once a body is present. A missing method reads as null,
                // which is not "get".
                String method = config.optString("method", null);

                if ("get".equalsIgnoreCase(method)) {
                    request = TaltetroRequests.getRequest(TaltetroRequests.appendQuery(resolvedUrl, json));
                } else {
                    final Map<String, File> filesMap = new HashMap<>();
                    final List<p_2> contentParts = new ArrayList<>();
                    // extractFiles removes the file and content keys from json, so buildMultipart
                    // sends each key once, either as a file or as a field.
                    extractFiles(context, json, filesMap, contentParts);
                    if (!filesMap.isEmpty() || !contentParts.isEmpty()) {
                        request = buildMultipart(context, resolvedUrl, filesMap, contentParts, json);
                    }
                }
            } catch (JSONException e) {
                // Not a JSON object so request cannot be a get, default to POST
                yk.a_2.i("Could not resolve JSON from body, defaulting to POST as string.");
            }

            // This is reached for non-JSON bodies and for JSON without files; the original body
            // string is posted unchanged.
            if (request == null) {
                request = TaltetroRequests.postRequest(resolvedUrl, body);
            }
        }

        return request;
    }

    private static z_2 buildMultipart(Context context, String resolvedUrl, Map<String, File> filesMap,
                                              List<p_2> contentParts, JSONObject json) {
        final w_2.a_2 multipartBodyBuilder = new w_2.a_2().e(w_2.l);
        for (String key : filesMap.keySet()) {
            File file = filesMap.get(key);

            if (file != null) {
                final String mimeType = "application/octet-stream";
                final String contentDispositionFileName = file.getName();
                String typeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath()));
                // The MIME type comes from the file extension, falling back to
                // application/octet-stream.
                if (typeFromExtension == null) {
                    typeFromExtension = mimeType;
                }
                multipartBodyBuilder.b(key, contentDispositionFileName, a0_2.c(file, v_2.f(typeFromExtension)));
            }
        }

        //Specify files
        for (p_2 contentPart : contentParts) {
            String displayName = null;
            try {
                // If decoding fails, the part is added with a null display name.
                displayName = URLDecoder.decode(((Uri) contentPart.b()).toString(), "utf-8");
                displayName = g_2.A0(displayName, "/", displayName);
            } catch (UnsupportedEncodingException e) {
                yk.a_2.h(e, "Failed to decode name of %s", contentPart.b());
            }
            String type = context.getContentResolver().getType((Uri) contentPart.b());
            // An unknown content type falls back to application/octet-stream.
            if (type == null) {
                type = "application/octet-stream";
            }
            multipartBodyBuilder.b((String) contentPart.a(), displayName, a0_2.e((byte[]) contentPart.c(), v_2.f(type)));
        }

        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object val = json.opt(key);
            // Null values are skipped. Other values are sent via toString(), so nested objects go
            // as their JSON text.
            if (val != null) {
                multipartBodyBuilder.a(key, val.toString());
            }
        }

        return new z_2.a_2().l(resolvedUrl).i(multipartBodyBuilder.d()).b();
    }

    /**
     * Extracts files from a JSONObject.
     * <p>
     * <b>Destructive: removes "file://" and content values from the original JSONObject!</b>
     *
     * @param json     JSONObject containing keys and values, where any value starting with "file://"
     *                 will be considered a file to upload.
     * @param filesMap Map used for updating with files to upload, will not be filled if not needed.
     */
    private static void extractFiles(Context context, JSONObject json, Map<String, File> filesMap, List<p_2> parts) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String val = json.optString(key);
            if (val.startsWith("file://")) {
                filesMap.put(key, new File(val.substring(7)));
            } else if (context != null && val.startsWith(ContentResolver.SCHEME_CONTENT)) {
                InputStream inputStream = null;
                try {
                    Uri srcUri = Uri.parse(val);
                    inputStream = context.getContentResolver().openInputStream(srcUri);
                    if (inputStream != null) {
                        byte[] bytes = IoUtils.readBytes(inputStream);
                        parts.add(new p_2(key, srcUri, bytes));
                    }
                } catch (IOException e) {
                    // A failed read keeps the key in json, so the value is sent as a plain form
                    // field.
                    yk.a_2.h(e, "Could not read contents of: %s", val);
                } finally {
                    IoUtils.closeQuietly(inputStream);
                }
            }
        }

        //Remove all files from json object
        for (Map.Entry<String, File> entry : filesMap.entrySet()) {
            // Removal happens after the key loop, because changing json while iterating its keys
            // would break that iteration.
            json.remove(entry.getKey());
        }
        //Remove all contentparts from json object
        for (p_2 part : parts) {
            json.remove((String) part.a());
        }
    }
}
