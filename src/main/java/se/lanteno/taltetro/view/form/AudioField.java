/*
 * Manages an audio form field that records from the microphone, keeps a JSON array of recordings
 * (path, label, size, duration) with one selected entry, and reports its value in one of three
 * shapes. The initial value is resolved on a background task and then parsed by ValueLoader into
 * recordings, or into a temporary file for base64 input. The recorder, the player and the
 * recording flag live in MediaResources under this instance's sessionId, so isRecording, getPlayer
 * and getRecorder all address the same shared objects. Each change is pushed to an
 * AudioFieldListener through pushState and onDurationChanged, and valueTracker captures the state
 * before edits so isValid can detect changes.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import taltetro.binding.BindingResolver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.content.Content;
import app.core.IoUtils;
import app.network.Actions;
import app.form.Clearable;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FormCallbacks;
import app.form.MediaResources;
import app.form.Stoppable;
import app.form.Validatable;
import app.form.WriteOnceValue;
import app.logging.Logger;
import se.lanteno.taltetro.Action;
import app.util.AudioUtils;
import app.util.CellConfigs;
import app.util.JsonUtils;
import app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioField implements FieldState, Validatable, Clearable, Stoppable {

    private static final String TAG = "c";

    /**
     * Formats a millisecond count as minutes, seconds and milliseconds, e.g. 83450 becomes
     * "01:23.450". The hour is not printed, so 3661000 ms (1 h 1 min 1 s) shows as "01:01.0".
     */
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("mm:ss.S", Locale.ENGLISH);

    static {
        // UTC keeps the time zone offset from being added to the duration, so new Date(0) formats
        // as "00:00.0" on every device.
        TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Key for this field's recorder, player and recording flag in MediaResources, unique per
     * instance.
     */
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * Builds each recording's "label" from the file's modification time, in the default locale and
     * time zone.
     */
    private SimpleDateFormat labelFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

    private Context context;

    private int channels;
    private int sampleRate;
    private int bitRate;

    /**
     * Maximum recording length in seconds; 0 or less means no limit.
     */
    private int maxLength;

    private long duration;
    private long startTime;

    private boolean required;
    private boolean multiple;
    private boolean editable;

    private int selectedIndex;
    /**
     * Each element is a JSONObject with "path" (a file URI string), "label", "size" and usually
     * "duration"; selectedIndex points into it and is 0 when the array is empty.
     */
    private JSONArray recordings;

    /**
     * URI of the file being recorded, set by startRecording and cleared by stopRecording after the
     * file is appended.
     */
    private String recordingPath;

    private AudioFieldListener listener;
    /**
     * Receives getState() before each user edit so isValid can compare it with the current state.
     */
    private WriteOnceValue valueTracker;

    public AudioField(final Context context, final JSONObject properties,
                      final Content content, final FormCallbacks formCallbacks) {
        this.context = context;
        this.valueTracker = new WriteOnceValue();

        // Resolution runs off the main thread; recordings is still null at this point, which
        // ValueTask's null check tolerates.
        if (properties.has("value")) {
            ValueTask task = new ValueTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, properties, content);
        }

        required = properties.optBoolean("required", false);

        maxLength = properties.optInt("maxlength", 0);

        // The "quality" string is turned into a level that picks the channel count, sample rate
        // and bit rate used by startRecording.
        int quality = CellConfigs.parseLevel(properties.optString("quality"));
        channels = AudioUtils.getChannelCount(quality);
        sampleRate = AudioUtils.getSampleRate(quality);
        bitRate = AudioUtils.getFrameSize(quality, sampleRate);

        multiple = properties.optBoolean("multiple", false);

        // Decides the getValue mode: when true and multiple is false, getValue returns the first
        // recording as base64 bytes instead of a path.
        editable = formCallbacks.isDirty();

        selectedIndex = 0;
        recordings = new JSONArray();
    }

    /**
     * Resolves the "value" property through BindingResolver in the background and hands the
     * resulting string to setValue.
     */
    private class ValueTask extends AsyncTask {

        @Override
        protected String doInBackground(final Object... params) {
            JSONObject properties = (JSONObject) params[0];
            Content content = (Content) params[1];
            return BindingResolver.resolveTextSource(
                    AudioField.this.context,
                    properties.optString("value", null),
                    content);
        }

        @Override
        protected void onPostExecute(final Object o) {
            onValueLoaded((String) o);
        }

        /**
         * Applies the resolved value only when no recordings exist yet, so a recording made while
         * resolving is not replaced.
         */
        protected void onValueLoaded(final String result) {
            super.onPostExecute(result);
            if (AudioField.this.recordings == null || AudioField.this.recordings.length() == 0) {
                setValue(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Callbacks the view implements; AudioField calls them from the thread that changes its state.
     */
    public interface AudioFieldListener extends FieldStateListener {
        void onRecordingsChanged(JSONArray recordings);

        void onSelectionChanged(int index);

        void onDurationChanged(String currentDuration);

        void onError(String message);

        void onRecordingStopped();

        void onRecordingStarted();

        void onRecordingDeleted();
    }

    /**
     * Picks the duration source in priority order: the player position while playing, elapsed wall
     * time while recording, otherwise the metadata of the selected file. With no selected
     * recording it becomes 0; if the metadata duration cannot be parsed or the file is unreadable,
     * the previous duration is kept.
     */
    private synchronized void updateDuration() {
        if (isPlaying()) {
            duration = getPlayer().getCurrentPosition();
            return;
        }
        if (isRecording()) {
            duration = System.currentTimeMillis() - startTime;
            return;
        }

        MediaMetadataRetriever mdr = new MediaMetadataRetriever();
        JSONObject recording = recordings.optJSONObject(selectedIndex);
        if (recording == null) {
            duration = 0;
            return;
        }
        // An in-progress recording path takes precedence over the selected entry's path.
        String path = recordingPath;
        if (path == null) {
            path = recording.optString("path", "");
        }
        try {
            try {
                mdr.setDataSource(new File(new URI(path)).toString());
                String dur = mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    duration = Long.parseLong(dur);
                } catch (NumberFormatException e) {
                    Logger.exception(e, "Invalid duration " + dur + " for file: " + path);
                }
            } catch(final IllegalArgumentException e) {
                Logger.exception(e, "File is not playable: %s", path);
            } catch (URISyntaxException e) {
                Logger.exception(e, "Could not get file from Uri: %s", path);
            }
        } finally {
            try {
                // The retriever is released in finally so it is freed whether or not reading the
                // metadata succeeded.
                mdr.release();
            } catch (IOException e) {
                Logger.exception(e, "Failed to close data source: %s.", path);
            }
        }
    }

    /**
     * The flag stored for this session is what isRecording checks, and the time passed with it is
     * later read back by deleteSelected to compute elapsed recording time.
     */
    private void setRecordingState(boolean state) {
        MediaResources.setDuration(sessionId, state, System.currentTimeMillis());
    }

    /**
     * Applies a value string to the recordings. doInBackground only stores the input, so all
     * parsing, file writing and listener calls happen in onPostExecute on the main thread.
     */
    private class ValueLoader extends AsyncTask {

        private String[] pendingInputs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final Object[] inputs) {
            pendingInputs = (String[]) inputs;
            return null;
        }

        @Override
        protected void onPostExecute(final Object v) {
            onValueLoaded((Void) v);
        }

        /**
         * Parses the value, recomputes the duration for the new selection and then pushes the
         * recordings and the selection to the listener.
         */
        protected void onValueLoaded(final Void result) {
            loadValue(pendingInputs);
            updateDuration();
            if (listener != null) {
                listener.onDurationChanged(TIME_FORMAT.format(new Date(duration)));
            }
            pushState();
        }

        /**
         * Replaces all recordings with those described by input[0], which is read three ways: an
         * existing file URI becomes one recording; text starting with "[" is a JSON array of
         * either recording objects or path strings; anything else is decoded as base64 into a new
         * temp audio file. An empty value leaves the list empty with selectedIndex 0.
         */
        protected Void loadValue(String... input) {
            String value = input[0];
            recordings = new JSONArray();
            selectedIndex = 0;

            if (TextUtils.isEmpty(value)) {
                return null;
            }
            File file = null;
            try {
                file = new File(new URI(value));
            } catch (URISyntaxException e) {
            } catch (IllegalArgumentException e) {
            } catch (NullPointerException e) {
            }
            // URI parsing failures are ignored here because the value may be a JSON array or
            // base64 rather than a path.
            if (file != null && file.exists()) {
                appendRecording(value);
            } else if (value.startsWith("[")) {
                try {
                    JSONArray recordings = new JSONArray(value);
                    if (recordings.optJSONObject(0) != null) { // json
                        AudioField.this.recordings = recordings;
                    } else if (recordings.optString(0, null) != null) { // file paths
                        for (int i = 0; i < recordings.length(); i++) {
                            appendRecording(recordings.optString(i));
                        }
                    }
                } catch (JSONException e) {
                    Logger.exception(e, "Could not read value");
                }
            } else {
                // Base64 input is written to a fresh temp file, which is then appended like a
                // recorded file; invalid base64 leaves an empty temp file and no new recording.
                try {
                    File tempFile = AudioUtils.createTempAudioFile(context);

                    FileOutputStream os = new FileOutputStream(tempFile);
                    try {
                        byte[] data = Base64.decode(value, Base64.NO_WRAP);
                        os.write(data);
                        appendRecording(Uri.fromFile(tempFile).toString());
                    } catch (IOException e) {
                        Logger.exception(e, "Could not write to file: " + tempFile.toString());
                    } catch (IllegalArgumentException e) {
                        Logger.error(value + " is invalid base64!");
                    } finally {
                        IoUtils.closeQuietly(os);
                    }
                } catch (IOException e) {
                    Logger.exception(e, "Failed to create output file.");
                }
            }
            return null;
        }
    }

    private void pushState() {
        if (listener != null) {
            listener.onRecordingsChanged(recordings);
            listener.onSelectionChanged(selectedIndex);
        }
    }

    /**
     * Builds a recording entry from a file URI and selects it. The label comes from the file's
     * modification time, the size from its length and the duration from metadata. On any listed
     * exception the entry is not added and the selection is unchanged.
     */
    private void appendRecording(String path) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("path", path);
            File file = new File(new URI(path));
            long lastModified = file.lastModified();
            obj.put("label", labelFormat.format(new Date(lastModified)));
            obj.put("size", StringUtils.formatFileSize(file.length()));

            MediaMetadataRetriever mdr = new MediaMetadataRetriever();
            try {
                mdr.setDataSource(Uri.parse(path).getPath());
                String dur = mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                obj.put("duration", TIME_FORMAT.format(new Date(Long.parseLong(dur))));
            } finally {
                mdr.release();
            }

            // The new entry becomes the selection, so after appending to an array of 2 the
            // selectedIndex is 2.
            int newIndex = recordings.length();
            recordings.put(obj);
            selectedIndex = newIndex;
        } catch (JSONException e) {
            Logger.exception(e, "Could not write to object");
        } catch (URISyntaxException e) {
            Logger.exception(e, "Not a valid URI");
        } catch (IOException e) {
            Logger.exception(e, "Failed to close data source: %s", path);
        } catch (IllegalArgumentException e) {
            Logger.exception(e, "Could not read recording: %s", path);
        }
    }

    private MediaPlayer getPlayer() {
        return MediaResources.getPlayer(sessionId);
    }

    private MediaRecorder getRecorder() {
        return MediaResources.getRecorder(sessionId);
    }

    /**
     * True while this session's recording flag, set by setRecordingState, is present in
     * MediaResources.
     */
    public boolean isRecording() {
        return MediaResources.hasDuration(sessionId);
    }

    /**
     * Returns 0 when nothing is being recorded and no recording is selected, otherwise refreshes
     * duration through updateDuration.
     */
    private long computeDuration() {
        if (recordingPath != null || hasRecording()) {
            updateDuration();
        } else {
            duration = 0;
        }
        return duration;
    }

    /**
     * Playback goes through the app's "playaudio" action with the file path, not through the
     * session's MediaPlayer; position must index an existing recording.
     */
    public void playRecording(int position) {
        Action.ActionBuilder builder = new Action.ActionBuilder();
        builder.setAction("playaudio");
        builder.setParameter(recordings.optJSONObject(position).optString("path"));
        builder.execute(context);
    }

    /**
     * Captures the state before the new recording, then configures the session recorder, points it
     * at a new temp file and starts it.
     */
    public void startRecording() {
        valueTracker.setOnce(getState());

        MediaRecorder recorder = getRecorder();

        // The calls follow MediaRecorder's required order: the audio source before the output
        // format, the encoder and its settings after it, and the output file before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioChannels(channels);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioSamplingRate(sampleRate);
        recorder.setAudioEncodingBitRate(bitRate);
        // maxlength is given in seconds and MediaRecorder expects milliseconds, so 30 becomes
        // 30000; when it is reached, RecorderInfoListener broadcasts a stop request.
        if (maxLength > 0) {
            recorder.setMaxDuration(maxLength * 1000);
            recorder.setOnInfoListener(new RecorderInfoListener(context));
        }
        recorder.setOnErrorListener(new RecorderErrorListener());

        try {
            File file = AudioUtils.createTempAudioFile(context);
            recorder.setOutputFile(file.toString());
            recordingPath = Uri.fromFile(file).toString();
        } catch (IOException e) {
            Logger.exception(e, "Failed to create output file.");
            return;
        }

        // The recording flag and startTime are set only after start succeeds, so isRecording stays
        // false if prepare or start fails.
        try {
            recorder.prepare();
            recorder.start();
            setRecordingState(true);
            startTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onRecordingStarted();
            }
        } catch (IOException e) {
            Logger.exception(e, "Failed to prepare MediaRecorder.");
            // reset returns the recorder to its initial state so it can be configured again on the
            // next attempt.
            recorder.reset();
        }
        // This callback is made after both outcomes, whether or not recording started.
        if (listener != null) {
            listener.onRecordingDeleted();
        }
    }

    /**
     * Does nothing unless this session is recording. Otherwise it finalizes the file, adds it as
     * the new selected recording and reports the new state and duration.
     */
    public void stopRecording() {
        MediaRecorder recorder = getRecorder();

        if (isRecording()) {
            recorder.stop();
            recorder.reset();
            // Clearing the flag and recordingPath before computeDuration makes updateDuration read
            // the new file's metadata instead of the elapsed wall time.
            setRecordingState(false);
            appendRecording(recordingPath);
            recordingPath = null;
            if (listener != null) {
                listener.onRecordingStopped();
                listener.onRecordingDeleted();
                long duration = computeDuration();
                listener.onDurationChanged(TIME_FORMAT.format(new Date(duration)));

                listener.onRecordingsChanged(recordings);
                listener.onSelectionChanged(selectedIndex);
            }
        }
    }

    public boolean isPlaying() {
        return MediaResources.getPlayer(sessionId).isPlaying();
    }

    /**
     * Recomputes the duration and formats it with TIME_FORMAT for display.
     */
    public String getDurationText() {
        long len = computeDuration();
        Log.d(TAG, "Recording length: " + duration);
        return TIME_FORMAT.format(new Date(len));
    }

    public boolean hasRecording() {
        return recordings.optJSONObject(selectedIndex) != null;
    }

    //region interface FieldState

    @Override
    public boolean isFieldValid() {
        // A required field needs at least one recording; passing null to onError clears any
        // previous error.
        if (required && (recordings == null || recordings.length() == 0)) {
            if (listener != null) {
                listener.onError("This field is required.");
            }
            return false;
        }
        if (listener != null) {
            listener.onError(null);
        }
        return true;
    }

    @Override
    public boolean isValid() {
        // Valid here means changed: true when the current state differs from the value captured in
        // valueTracker before the first edit.
        return !valueTracker.matches(getState());
    }

    @Override
    public Object getState() {
        // The state is the JSON text of the recordings array, so two states match only if every
        // entry and its order are equal.
        return recordings != null ? recordings.toString() : null;
    }

    @Override
    public void clear() {
        // Stops any running recording before the session's media objects are released.
        stopRecording();
        MediaResources.release(sessionId);
    }

    @Override
    public void reset() {
        pushState();
    }

    @Override
    public void setListener(FieldStateListener listener) {
        this.listener = (AudioFieldListener) listener;
    }

    @Override
    public Object getValue() {
        if (editable && !multiple) {
            if (recordings == null || recordings.length() == 0) {
                return null;
            }
            String path = "";
            try {
                path = recordings.optJSONObject(0).optString("path", "");
                byte[] fileBytes = IoUtils.readBytes(context.getContentResolver().openInputStream(Uri.parse(path)));
                return Base64.encodeToString(fileBytes, Base64.NO_WRAP);
            } catch (final FileNotFoundException e) {
                Logger.exception(e, "Could not find file: " + path);
            } catch (final IOException e) {
                Logger.exception(e, "Could not read file: " + path);
            }
            return null;
        } else if (!multiple) {
            JSONObject first = recordings.optJSONObject(0);
            return first != null ? first.optString("path", "") : null;
        } else {
            StringBuilder result = new StringBuilder("[");
            for (int i = 0; i < recordings.length(); i++) {
                if (i > 0) {
                    result.append(",");
                }
                result.append("\"").append(recordings.optJSONObject(i).optString("path")).append("\"");
            }
            result.append("]");
            return result.toString();
        }
    }

    /**
     * Deletes the selected file and entry, then reports a duration. The entry is removed even if
     * the file could not be deleted.
     */
    public void deleteSelected() {
        valueTracker.setOnce(getState());
        JSONObject selected = recordings.optJSONObject(selectedIndex);
        if (selected != null) {
            try {
                File file = new File(new URI(selected.optString("path", "")));
                boolean deleted = file.exists() && file.delete();
                if (!deleted) {
                    Logger.error("Could not delete recording: " + file.toString());
                }
                recordings = JsonUtils.removeAt(recordings, selectedIndex);
                // Keeps the selection in range: with 3 recordings and index 2 selected, deleting
                // leaves 2 entries, so the index moves to 1; an emptied list resets it to 0.
                if (selectedIndex >= recordings.length()) {
                    selectedIndex = recordings.length() > 0 ? recordings.length() - 1 : 0;
                }
                pushState();
            } catch (URISyntaxException e) {
                Log.e(TAG, "Could not find file", e);
            }
        }
        if (listener != null) {
            // While recording, the elapsed time is measured from the time stored for this session
            // by setRecordingState.
            long time = isRecording() ? System.currentTimeMillis() - MediaResources.getDuration(sessionId) : computeDuration();
            listener.onDurationChanged(TIME_FORMAT.format(new Date(time)));
        }
    }

    @Override
    public void setValue(String value) {
        // An empty value removes only the selected recording; other values replace the whole list
        // through ValueLoader.
        if (TextUtils.isEmpty(value)) {
            this.deleteSelected();
        } else {
            ValueLoader task = new ValueLoader();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{value});
        }
    }

    /**
     * Removes the recording at position and its file, then always selects index 0. An out-of-range
     * position changes nothing.
     */
    public void deleteRecording(final int position) {
        valueTracker.setOnce(getState());
        JSONObject selected = recordings.optJSONObject(position);
        if (selected != null) {
            String path = selected.optString("path", "");
            File file = new File(Uri.parse(path).getPath());
            boolean deleted = file.exists() && file.delete();
            if (!deleted) {
                Logger.error("Could not delete recording: " + file.toString());
            }
            recordings = JsonUtils.removeAt(recordings, position);
            selectedIndex = 0;
            pushState();
        }
    }

    @Override
    public void stop() {
        stopRecording();
    }

    /**
     * When the recorder reports that maxDuration has been reached, it sends a local STOP_RECORDING
     * broadcast instead of stopping the recorder itself; it keeps only the application context.
     */
    private static class RecorderInfoListener implements MediaRecorder.OnInfoListener {
        private final Context appContext;

        RecorderInfoListener(Context context) {
            appContext = context.getApplicationContext();
        }

        @Override
        public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                Logger.debug("maxlength reached, stopping...");
                Intent intent = new Intent(Actions.STOP_RECORDING);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            }
        }
    }

    /**
     * Only logs recorder errors; it does not change the recording flag or notify the listener.
     */
    private static class RecorderErrorListener implements MediaRecorder.OnErrorListener {
        @Override
        public void onError(MediaRecorder mediaRecorder, int what, int extra) {
            String errorMessage = "Recording audio failed with error type: " +
                    (what == MediaRecorder.MEDIA_ERROR_SERVER_DIED ? "SERVER_DIED" : "UNKNOWN") +
                    ", and code: " + extra;
            Logger.error(errorMessage);
        }
    }

    //endregion
}
