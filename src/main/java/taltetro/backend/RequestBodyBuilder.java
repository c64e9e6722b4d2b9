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

import kotlin.text.StringsKt;

import kotlin.Triple;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;

public abstract class RequestBodyBuilder {

    public static Request createRequest(Context context, JSONObject config, String resolvedUrl, String body) {
        Request request;
        // Both null and "" count as empty, and the request then uses OkHttp's default GET method.
        if (TextUtils.isEmpty(body)) {
            request = new Request.Builder().url(resolvedUrl).build();
        } else {
            request = null;
            try {
                JSONObject json = new JSONObject(body);
                // The method only matters for JSON object bodies. Any value other than "get" (in
                // any letter case), including none, takes the upload path.
                String method = config.optString("method", null);

                if ("get".equalsIgnoreCase(method)) {
                    // The body object's keys are appended to the URL by appendQuery, and no body
                    // is sent.
                    request = TaltetroRequests.getRequest(TaltetroRequests.appendQuery(resolvedUrl, json));
                } else {
                    final Map<String, File> filesMap = new HashMap<>();
                    final List<Triple> contentParts = new ArrayList<>();
                    extractFiles(context, json, filesMap, contentParts);
                    // Without any file or content value, request stays null and the original body
                    // string is posted below; extractFiles then removed nothing from json.
                    if (!filesMap.isEmpty() || !contentParts.isEmpty()) {
                        request = buildMultipart(context, resolvedUrl, filesMap, contentParts, json);
                    }
                }
            } catch (JSONException e) {
                // Not a JSON object so request cannot be a get, default to POST
                timber.log.Timber.i("Could not resolve JSON from body, defaulting to POST as string.");
            }

            if (request == null) {
                // Also reached for bodies that are not JSON objects, such as a JSON array or plain
                // text.
                request = TaltetroRequests.postRequest(resolvedUrl, body);
            }
        }

        return request;
    }

    private static Request buildMultipart(Context context, String resolvedUrl, Map<String, File> filesMap,
                                              List<Triple> contentParts, JSONObject json) {
        // Parts are added in this order: files in HashMap order, then content URI parts, then the
        // remaining JSON fields as text.
        final MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String key : filesMap.keySet()) {
            File file = filesMap.get(key);

            if (file != null) {
                final String mimeType = "application/octet-stream";
                final String contentDispositionFileName = file.getName();
                // The MIME type comes from the file extension. An unknown or missing extension
                // falls back to application/octet-stream.
                String typeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath()));
                if (typeFromExtension == null) {
                    typeFromExtension = mimeType;
                }
                multipartBodyBuilder.addFormDataPart(key, contentDispositionFileName, RequestBody.create(file, MediaType.get(typeFromExtension)));
            }
        }

        //Specify files
        for (Triple contentPart : contentParts) {
            String displayName = null;
            try {
                // The part's file name is the last path segment of the URL-decoded URI, so
                // ".../docs/a%20b.pdf" gives "a b.pdf". A string without "/" is used whole, and a
                // decoding failure leaves the name null.
                displayName = URLDecoder.decode(((Uri) contentPart.getSecond()).toString(), "utf-8");
                displayName = StringsKt.substringAfterLast(displayName, "/", displayName);
            } catch (UnsupportedEncodingException e) {
                timber.log.Timber.e(e, "Failed to decode name of %s", contentPart.getSecond());
            }
            // The content type is asked from the ContentResolver, with application/octet-stream as
            // the fallback.
            String type = context.getContentResolver().getType((Uri) contentPart.getSecond());
            if (type == null) {
                type = "application/octet-stream";
            }
            multipartBodyBuilder.addFormDataPart((String) contentPart.getFirst(), displayName, RequestBody.create((byte[]) contentPart.getThird(), MediaType.get(type)));
        }

        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object val = json.opt(key);
            // Keys holding JSON null are left out. Other values, nested objects included, are sent
            // in their string form.
            if (val != null && val != JSONObject.NULL) {
                multipartBodyBuilder.addFormDataPart(key, val.toString());
            }
        }

        return new Request.Builder().url(resolvedUrl).post(multipartBodyBuilder.build()).build();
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
    private static void extractFiles(Context context, JSONObject json, Map<String, File> filesMap, List<Triple> parts) {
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
                    // Content values are read fully into memory. A null stream or an IOException
                    // leaves the key in json, so it is sent as a plain text field.
                    inputStream = context.getContentResolver().openInputStream(srcUri);
                    if (inputStream != null) {
                        byte[] bytes = IoUtils.readBytes(inputStream);
                        // The Triple holds the key, the source Uri and the bytes, and
                        // buildMultipart casts them back in that order.
                        parts.add(new Triple(key, srcUri, bytes));
                    }
                } catch (IOException e) {
                    timber.log.Timber.e(e, "Could not read contents of: %s", val);
                } finally {
                    IoUtils.closeQuietly(inputStream);
                }
            }
        }

        //Remove all files from json object
        for (Map.Entry<String, File> entry : filesMap.entrySet()) {
            // Keys are removed only after the loop, so json is not changed while its key iterator
            // is in use. Removed keys are not sent again as text fields.
            json.remove(entry.getKey());
        }
        //Remove all contentparts from json object
        for (Triple part : parts) {
            json.remove((String) part.getFirst());
        }
    }
}
