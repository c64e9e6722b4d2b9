/*
 * Manages a list of recorded video clips for a form, each kept as a JSON object with a path, a
 * modification label, a size and a duration. Clips come from the JSON value, from setValue, or
 * from a camera app that recordVideo launches; its result arrives in onActivityResult and is added
 * through addClip. With "multiple", clips accumulate and the current index follows the newest;
 * otherwise each new clip replaces the list. Removals and recordings first record the current
 * state in the tracker that isValid compares against.
 */
package se.lanteno.taltetro.view.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import taltetro.binding.BindingResolver;
import app.content.Content;
import app.core.StringIds;
import app.form.Clearable;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FormCallbacks;
import app.form.Validatable;
import app.form.WriteOnceValue;
import app.intent2.IntentDelegate;
import se.lanteno.taltetro.Action;
import app.util.JsonUtils;
import app.util.PlayerUtils;
import app.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;

public class VideoField implements FieldState, Validatable, Clearable, IntentDelegate.ResultCallback {

    private static final String TAG = "n";

    /**
     * Uses minute-of-hour and millisecond fields, so 83500 ms prints as 01:23.500. An hour or more
     * wraps: 3723000 ms prints as 02:03.0.
     */
    private static final DateFormat DURATION_FORMAT = new SimpleDateFormat("mm:ss.S", Locale.ENGLISH);

    /**
     * Uses the default locale and time zone for the modification timestamp.
     */
    private static final SimpleDateFormat LABEL_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static {
        // Durations are formatted as an offset from the epoch, so no local time zone offset may apply.
        DURATION_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private VideoListener listener;

    private Context context;

    /**
     * Receives the state before each removal or recording; isValid returns true when the current
     * state no longer matches it.
     */
    private WriteOnceValue tracker;

    // Clips already saved.
    private JSONArray clips;

    private int maxLength;

    private boolean capturing;

    private File captureFile;

    private int quality;

    private boolean multiple;

    private boolean required;

    // Index of currently shown clip.
    private int index;

    /****************/
    /** LIFE CYCLE **/
    /***************/

    public VideoField(Context context, JSONObject json, Content content, FormCallbacks formCallbacks) {
        this.context = context;

        this.clips = new JSONArray();

        this.required = json.optBoolean("required", false);
        // Sent as EXTRA_DURATION_LIMIT, which MediaStore reads in seconds; it is 0 when the key is
        // absent.
        this.maxLength = json.optInt("maxlength", 0);
        String quality = json.optString("quality");
        // Only "low" maps to 0. Any other value, including a missing key, maps to 1. The number
        // goes out as EXTRA_VIDEO_QUALITY, where 0 is low and 1 is high quality.
        this.quality = !"low".equals(quality) ? 1 : 0;

        this.multiple = json.optBoolean("multiple", false);

        this.tracker = new WriteOnceValue();

        if (json.has("value")) {
            String name = json.optString("value");
            String value = BindingResolver.resolveTextSource(context, name, content);
            setValue(value);
        }
    }

    private void notifyListener() {
        // Sends the whole clip array and the index, so views redraw from the full list each time.
        if (listener != null) {
            listener.showClips(clips);
            listener.showIndex(index);
        }
    }

    /*************/
    /** HELPERS **/
    /*************/

    private void addClip(String path) {
        // A JSON failure, a file that can't be read, a missing duration or a failed release drops
        // the clip, leaving clips and index unchanged.
        JSONObject clipInfo = new JSONObject();
        try {
            // Add file path.
            clipInfo.put("path", path);

            // Uri.parse keeps only the path part, so both file URIs and plain paths resolve to a
            // File.
            File file = getFile(path);

            // Add date.
            String label = LABEL_FORMAT.format(new Date(file.lastModified()));
            clipInfo.put("label", label);

            // Add size.
            String size = StringUtils.formatFileSize(file.length());
            clipInfo.put("size", size);

            // Add duration.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(Uri.parse(path).getPath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                retriever.release();
            } catch (IOException e) {
                Logger.error(e, "Failed to close data source: %s", path);
                return;
            }

            // A missing duration makes value null, and parseLong then throws
            // NumberFormatException, which is caught below.
            long duration = Long.parseLong(value);
            String clipLength = DURATION_FORMAT.format(new Date(duration));
            clipInfo.put("duration", clipLength);

        } catch (JSONException | RuntimeException e) {
            Logger.error(e, "Could not save video clip");
            return;
        }

        if (multiple) {
            // The new clip's index is the old length, so after adding to two clips the index is 2.
            this.index = clips.length();
            this.clips.put(clipInfo);
        } else {
            this.clips = new JSONArray();
            this.index = 0;
            this.clips.put(clipInfo);
        }
    }


    private void setIndex(int index) {
        this.index = index;

        if (clips.length() == 0) {
            return;
        }

        if (clips.optJSONObject(this.index) == null) {
            return;
        }


        if (PlayerUtils.isRingerNormal(context)) {
            clips.optJSONObject(this.index).optString("path", null);
        }
    }

    /** VALIDATION **/


    @Override
    public boolean isFieldValid() {
        // The error reaches only an attached listener; a required field with no clips is invalid
        // either way.
        if ((required) && (clips == null || clips.length() == 0)) {
            if (listener != null) {
                listener.showError("This field is required");
            }
            return false;
        }
        if (listener != null) {
            listener.showError(null);
        }
        return true;
    }

    @Override
    public boolean isValid() {
        return !tracker.matches(getState());
    }

    /*****************/
    /** STATE/VALUE **/
    /*****************/

    @Override
    public Object getState() {
        if (clips == null || clips.length() == 0) {
            return null;
        }
        // The JSON text of the clip array serves as the state the tracker compares.
        return clips.toString();
    }

    public boolean hasCurrent() {
        // optJSONObject returns null for an index outside the array, so this is false on an empty
        // list.
        return clips.optJSONObject(index) != null;
    }

    @Override
    public void clear() {

    }

    @Override
    public Object getValue() {
        // Builds a JSON-style array of the paths alone: two clips give ["p1","p2"] and none give
        // [].
        if (multiple) {

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("[");

            for (int i = 0; i < clips.length(); i++) {

                if (i > 0) {
                    stringBuilder.append(",");
                }

                stringBuilder.append("\"");
                stringBuilder.append(clips.optJSONObject(i).optString("path"));
                stringBuilder.append("\"");
            }

            stringBuilder.append("]");
            return stringBuilder.toString();

        } else {

            JSONObject clip = clips.optJSONObject(0);
            // Returns null when there are no clips, otherwise the first clip's path.
            return clip != null ? clip.optString("path", "") : null;
        }
    }

    @Override
    public void setValue(String value) {
        if (multiple) {

            // Text that does not start with "[" is ignored, leaving clips unchanged.
            if (value.startsWith("[")) {

                try {
                    JSONArray json = new JSONArray(value);
                    // The first element decides the shape. Objects are taken as the clip list
                    // unchanged, and the index is kept. Strings are treated as paths and rebuilt
                    // through addClip, which drops any that fail.
                    if (json.optJSONObject(0) != null) {

                        this.clips = json;

                    } else if (json.optString(0, null) != null) {

                        this.clips = new JSONArray();
                        for (int i = 0; i < json.length(); i++) {
                            addClip(json.optString(i));
                        }
                        this.index = 0;
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "Could not read values", e);
                }
            }
        } else {

            // Empty text keeps the current clips; any other value replaces them through addClip.
            if (!TextUtils.isEmpty(value)) {
                addClip(value);
            }
        }
        notifyListener();
    }

    @Override
    public void reset() {
        notifyListener();
    }

    public void removeCurrent() {

        // Records the state before removal; an empty list then returns without change.
        tracker.setOnce(getState());

        if (this.clips.length() == 0) return;

        this.clips = JsonUtils.removeAt(this.clips, index);
        // Moves to the previous clip, with 0 as the floor: with three clips and index 2, removal
        // leaves index 1, and index 0 stays 0.
        this.index = index - 1 >= 0 ? index - 1 : 0;
        notifyListener();
    }

    public void removeAt(int index) {

        tracker.setOnce(getState());

        if (this.clips.length() == 0) return;

        this.clips = JsonUtils.removeAt(this.clips, index);
        // Resets to the first clip regardless of which one was removed.
        this.index = 0;
        notifyListener();
    }

    public void playClip(int i) {
        Action.ActionBuilder builder = new Action.ActionBuilder();
        builder.setAction("view-video");
        // i must refer to an existing clip; otherwise optJSONObject returns null and optString on
        // it throws.
        builder.setContent(clips.optJSONObject(i).optString("path"));
        builder.execute(context);
    }

    /**************/
    /** CAPTURED **/
    /**************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 39997 is the request code recordVideo passes to IntentDelegate, so only that camera
        // result is handled.
        if (requestCode == 39997 && resultCode == Activity.RESULT_OK) {
            this.capturing = false;

            clips.length();
            // captureFile is the temp file created by recordVideo, which the camera app wrote
            // through the granted URI.
            String path = Uri.fromFile(captureFile).toString();
            addClip(path);
            setIndex(index);
            notifyListener();
        }
    }

    private File getFile(String path) {

        Uri uri = Uri.parse(path);
        return new File(uri.getPath());
    }

    public void recordVideo() {

        tracker.setOnce(getState());

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        // Nothing happens when no app can handle video capture.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                File dir = context.getExternalCacheDir();
                // A temp file in the external cache directory receives the recording.
                captureFile = File.createTempFile("tmp_video-", ".3gp", dir);
                // The authority must match a FileProvider declared for the app; it is built from
                // the package name plus a string resource suffix.
                String authority = this.context.getPackageName() + this.context.getString(StringIds.fileProviderSuffix);
                Uri picUri = FileProvider.getUriForFile(context, authority, captureFile);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);

                // Lets the camera app write to the output URI and read it back.
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxLength);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality);

                // The context must be a FragmentActivity for this cast to succeed.
                IntentDelegate.launchDelegate((FragmentActivity) this.context, intent, 39997, this, true);
            } catch (IOException ex) {
                Log.e(TAG, "Could not create file", ex);
            }
        }
    }

    public interface VideoListener extends FieldStateListener {

        void showClips(JSONArray clips);

        void showIndex(int index);

        void showError(String text);
    }

    @Override
    public void setListener(FieldStateListener listener) {
        this.listener = (VideoListener) listener;
    }
}
