/*
 * Uploads a recorded audio file over HTTP on a background thread, then updates the JSON metadata
 * of the dated folder the file was placed in. uploadAudio resolves the directory URL, PUTs the
 * recording into a date-named subfolder, GETs that folder's JSON, adds sender, duration and date
 * to it, and PUTs it back. The package-level get, putFile and putText wrappers delegate to private
 * helpers. Each helper opens an HttpURLConnection, applies the RequestConfig headers, sends its
 * body, and captures status and response text in an HttpResult before disconnecting. Every failure
 * is only logged, and the recording is removed once the attempt ends.
 */
package app.shell;

import android.content.Context;
import android.util.Log;

import app.core.IoUtils;
import app.network.RequestConfig;

import taltetro.binding.DateFormatFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediaUploader {

    private static final String TAG = "e";

    static String getTag() {
        return TAG;
    }


    static HttpResult get(String url, Context c, RequestConfig requestConfig) throws IOException {
        return doGet(url, c, requestConfig);
    }

    static HttpResult putFile(String url, Context c, File f, RequestConfig requestConfig, String mediaType) throws IOException {
        return doPutFile(url, c, f, requestConfig, mediaType);
    }

    static HttpResult putText(String url, Context c, String s, RequestConfig requestConfig, String mediaType) throws IOException {
        return doPutText(url, c, s, requestConfig, mediaType);
    }

    private static HttpResult doGet(String url, Context c, RequestConfig requestConfig) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("GET");

        // Adds the request headers.
        requestConfig.addRequestHeaders(c, con);

        // Building the HttpResult is what triggers the request, because getResponseCode connects
        // if needed, so disconnect must come only after it.
        HttpResult result = new HttpResult(con);
        con.disconnect();
        return result;
    }


    private static HttpResult doPutFile(String url, Context c, File f, RequestConfig requestConfig, String mediaType) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("PUT");

        // Adds the request headers.
        requestConfig.addRequestHeaders(c, con);

        con.addRequestProperty("Content-Type", mediaType);
        con.addRequestProperty("Accept", "text/plain");
        OutputStream os = con.getOutputStream();
        // The file body is written before the HttpResult reads the response, since the output
        // stream can no longer be used once the response has been requested.
        IoUtils.copy(new FileInputStream(f), os);
        HttpResult result = new HttpResult(con);
        con.disconnect();
        return result;
    }


    private static HttpResult doPutText(String url, Context c, String s, RequestConfig requestConfig, String mediaType) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("PUT");

        // Adds the request headers.
        requestConfig.addRequestHeaders(c, con);

        con.addRequestProperty("Content-Type", mediaType);
        con.addRequestProperty("Accept", "text/plain");
        OutputStream os = con.getOutputStream();
        // getBytes with no argument encodes the text in the platform default charset.
        os.write(s.getBytes());
        HttpResult result = new HttpResult(con);
        con.disconnect();
        return result;
    }

    /**
     * Returns at once; the upload runs on its own thread, so callers get no result and must not
     * rely on the file still existing afterwards.
     */
    public static void uploadAudio(final Context context, final File recordedFile, final RequestConfig requestConfig, final String baseUrl, final String sender, float duration) {
        new Thread() {
            public void run() {
                // A missing file returns before the try block, so the finally-delete is not
                // reached; there is nothing to delete anyway.
                if (!recordedFile.exists())
                    return;
                String directoryUrl = requestConfig.resolveUrl(context, baseUrl);
                try {

                    Date date = new Date();
                    // One Date object feeds both the folder name and the metadata date, so the two
                    // always describe the same moment.
                    String dateText = DateFormatFactory.getDateFormat("yyyy-MM-dd'_'HH:mm:ss").format(date);

                    // Put the recording into a subfolder with the name of currentDate.
                    String subfolderUrl = directoryUrl + "/" + dateText;
                    // The audio lands at directoryUrl/dateText/audio.m4a.
                    HttpResult result = putFile(subfolderUrl + "/audio.m4a", context, recordedFile, requestConfig, "audio/mp4");
                    if (!result.isSuccess()) {
                        // getBody throws IOException when no body was read, so this log line can
                        // itself jump to the IOException handler below.
                        Log.e(MediaUploader.getTag(), "Error uploading: " + result.getBody());
                    } else {
                        // Add the directory with the date, so we can sort the recordings on date.
                        directoryUrl += "/" + dateText;
                        // directoryUrl now equals subfolderUrl; the GET fetches that folder's
                        // existing JSON so that it can be extended rather than replaced.
                        result = get(directoryUrl, context, requestConfig);
                        if (!result.isSuccess()) {
                            Log.e(MediaUploader.getTag(), "Error uploading: " + result.getBody());
                        } else {
                            // A body that is not a JSON object throws JSONException, which is
                            // caught below; duration is formatted with one decimal in the default
                            // locale, so 12.34f becomes "12.3".
                            JSONObject metaJson = new JSONObject(result.getBody());
                            metaJson.put("sender", sender);
                            metaJson.put("duration", String.format("%.1f", duration));
                            metaJson.put("date", DateFormatFactory.getDateFormat("yyyy-MM-dd' 'HH:mm:ss").format(date));
                            result = putText(directoryUrl, context, metaJson.toString(), requestConfig, "application/json");
                            if (!result.isSuccess()) {
                                Log.e(MediaUploader.getTag(), "Error uploading: " + result.getBody());
                            }
                        }
                    }
                } catch (JSONException je) {
                    Log.e(MediaUploader.getTag(), "Could not upload media file", je);
                } catch (IOException io) {
                    Log.e(MediaUploader.getTag(), "Could not process request to upload file", io);
                } finally {
                    // Runs after success, failure or exception alike, so a failed upload cannot be
                    // retried from this file.
                    recordedFile.delete();
                }
            }
        }.start();
    }

    /**
     * The code stays at -1 unless a status was read, which makes isSuccess false for a null
     * connection or a failed read.
     */
    private static class HttpResult {
        private int code = -1;

        private String message;

        private String body;

        HttpResult(HttpURLConnection con) {
            if (con == null) {
                Log.e(MediaUploader.getTag(), "No connection to get result from");
                return;
            }
            try {
                code = con.getResponseCode();
                message = con.getResponseMessage();
                InputStream is = con.getInputStream();
                // The \A delimiter makes the Scanner return the whole stream as one token; an
                // empty stream throws NoSuchElementException and leaves body null.
                body = new Scanner(is).useDelimiter("\\A").next();
            } catch (IOException io) {
                Log.e(MediaUploader.getTag(), "Could not read response", io);
                // getInputStream throws for error statuses, so the server's error text is taken
                // from the error stream instead, when one exists.
                InputStream error = con.getErrorStream();
                try {
                    body = error == null ? null : new Scanner(error).useDelimiter("\\A").next();
                } catch (NoSuchElementException ne) {
                    Log.e(MediaUploader.getTag(), "No error text", io);
                    body = null;
                }
            } catch (NoSuchElementException ne) {
                Log.e(MediaUploader.getTag(), "No response", ne);
                body = null;
            }
        }

        public boolean isSuccess() {
            // Accepts only the 2xx range: 201 counts as success, while 304 or -1 does not.
            return code >= 200 && code < 300;
        }

        public String getBody() throws IOException {
            if (body == null)
                throw new IOException("Could not read from HttpURLConnection in stream");
            return body;
        }

    }

}
