/*
 * Audio-recording form field. A record button, once microphone permission is granted, reveals a
 * panel with start/stop controls, a status line and a cancel button, and a list of recordings
 * appears above a divider. The form calls setFieldState to attach an AudioField, initialize to
 * read the selector, and bindListener to apply theme colors and fonts; bindListener reads the
 * config saved by initialize, so initialize must come first. Button actions are forwarded to the
 * AudioField, whose callbacks (started, stopped, deleted, recordings changed, error, duration)
 * swap the start/stop buttons and refresh the list. While recording, a Timer pushes the duration
 * text to the UI thread every 100 ms until it is stopped or the view is detached.
 */
package se.lanteno.taltetro.view.form;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import app.content.Content;
import app.core.DrawableIds;
import app.core.LayoutIds;
import app.core.LocalizationManager;
import app.core.StringIds;
import app.core.Theme;
import app.core.ViewIds;
import app.core.ViewUtils;
import app.form.FieldFactory;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FieldValueBus;
import app.form.FormCallbacks;
import app.form.FormField;
import app.form.FormHost;
import app.util.SetUtils;
import permissions.PermissionDeniedListener;
import se.lanteno.taltetro.views.FormMediaInputList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InputAudio extends LinearLayout implements FormField, AudioField.AudioFieldListener, FormMediaInputList.ItemListener {

    /**
     * Read from the selector key "multiple" (default false); when false, starting over an existing
     * recording first asks for confirmation.
     */
    private boolean multiple;
    /**
     * Guards showPanel and hidePanel so repeated clicks do not reapply the same visibility.
     */
    private boolean panelVisible;
    /**
     * A new Timer is created on each recording start; it is cancelled on stop and on detach.
     */
    private Timer pollTimer;
    /**
     * Null until setFieldState runs; every action that uses it checks for null first, except the
     * confirm dialog's positive button.
     */
    private AudioField recorder;
    /**
     * The selector saved by initialize; bindListener reads colors and fonts from it and fails if
     * it is still null.
     */
    private JSONObject config;

    private FormMediaInputList mediaList;
    private ImageView recordButton;
    private ImageView iconView;
    private TextView labelView;
    private View divider;
    private View recordingPanel;
    private ImageView startButton;
    private ImageView stopButton;
    private TextView statusView;
    private TextView cancelButton;

    public InputAudio(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    /**
     * Runs from the constructor, so every child view exists before initialize or bindListener is
     * called.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.inputAudioContent, this);

        mediaList = findViewById(ViewIds.mediaList);
        mediaList.setItemSelectedListener(this);
        mediaList.setPlaceholderResId(DrawableIds.audioPlaceholder);

        recordButton = findViewById(ViewIds.recordButton);
        iconView = findViewById(ViewIds.recordIcon);
        labelView = findViewById(ViewIds.label);
        divider = findViewById(ViewIds.divider);
        recordingPanel = findViewById(ViewIds.recordingPanel);
        startButton = findViewById(ViewIds.startButton);
        stopButton = findViewById(ViewIds.stopButton);
        statusView = findViewById(ViewIds.recordingStatus);
        cancelButton = findViewById(ViewIds.cancelButton);

        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission already granted the panel opens at once; otherwise Dexter
                // requests it and opens the panel only on grant, while denial is handled by
                // PermissionDeniedListener.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    showPanel();
                } else {
                    Dexter.withContext(getContext()).withPermission(Manifest.permission.RECORD_AUDIO).withListener(new PermissionDeniedListener(getContext(), Manifest.permission.RECORD_AUDIO) {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            showPanel();
                        }
                    }).check();
                }
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanel();
            }
        });

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecording();
            }
        });

        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });
    }

    private void showPanel() {
        if (panelVisible) {
            return;
        }
        panelVisible = true;
        recordingPanel.setVisibility(VISIBLE);
    }

    /**
     * Does nothing until an AudioField is attached.
     */
    private void toggleRecording() {
        if (recorder == null) {
            return;
        }
        // A single-recording field asks before replacing the existing recording
        if (multiple == false && recorder.hasRecording()) {
            showConfirmDialog(true);
        } else {
            recorder.startRecording();
        }
    }

    /**
     * A stop click while idle is ignored.
     */
    private void stopRecording() {
        if (recorder != null && recorder.isRecording()) {
            recorder.stopRecording();
        }
    }

    /**
     * The positive button deletes the recorder's selected recording and, when restart is true,
     * calls toggleRecording again; the negative button only closes the dialog.
     */
    private void showConfirmDialog(final boolean restart) {
        LocalizationManager messages = LocalizationManager.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(messages.getString(StringIds.confirmTitle));
        builder.setMessage(messages.getString(StringIds.confirmMessage));
        builder.setPositiveButton(messages.getString(StringIds.confirmOk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recorder.deleteSelected();
                if (restart) {
                    toggleRecording();
                }
            }
        });
        builder.setNegativeButton(messages.getString(StringIds.cancel), null);
        builder.show();
    }

    private void hidePanel() {
        if (!panelVisible) {
            return;
        }
        panelVisible = false;
        recordingPanel.setVisibility(GONE);
    }

    @Override
    public void onRecordingsChanged(JSONArray recordings) {
        // A null or empty array hides the list and the divider but does not pass the empty array
        // to the list, so its old rows stay loaded while hidden.
        if (recordings != null && recordings.length() > 0) {
            mediaList.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
            mediaList.setRecords(recordings);
        } else {
            mediaList.setVisibility(GONE);
            divider.setVisibility(GONE);
        }
    }

    @Override
    public void onError(String message) {
        // Errors are shown on the label view, not on the list.
        labelView.setError(message);
    }

    @Override
    public void onSelectionChanged(int position) {
        // Highlights the chosen row and refreshes the status line with the recorder's duration
        // text.
        mediaList.setSelectedPosition(position);
        if (recorder != null) {
            onDurationChanged(recorder.getDurationText());
        }
    }

    @Override
    public void onRecordingStarted() {
        // Also called from initialize when the attached recorder is already recording, which
        // restores the stop-button state.
        startButton.setVisibility(GONE);
        stopButton.setVisibility(VISIBLE);
        // Refresh the duration text on the UI thread every 100 ms
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks only post an update when the context is an Activity; otherwise the status
                // line is not refreshed.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (recorder != null) {
                                onDurationChanged(recorder.getDurationText());
                            }
                        }
                    });
                }
            }
        }, 0, 100);
    }

    @Override
    public void bindListener(Theme theme) {
        {
            String colorKey = config.optString("labelColor", "label");
            int color = theme.getColor(colorKey);
            labelView.setTextColor(color);

            String fontKey = config.optString("labelFont", "label");
            theme.applyFont(labelView, fontKey);
        }
        {
            // No default is given, so a missing key passes an empty string to theme.getColor.
            String iconColorKey = config.optString("iconColor");
            int iconColor = theme.getColor(iconColorKey);

            String borderColorKey = config.optString("borderColor");
            int borderColor = theme.getColor(borderColorKey);

            // One oval drawable instance is shared as the background of both the icon and the
            // record button.
            ShapeDrawable backgroundDrawable = new ShapeDrawable(new OvalShape());
            Paint backgroundPaint = backgroundDrawable.getPaint();
            backgroundPaint.setColor(iconColor);
            iconView.setBackground(backgroundDrawable);
            recordButton.setBackground(backgroundDrawable);

            // A 5 dp corner radius; the eight values are the x and y radii of the four corners.
            int cornerRadius = ViewUtils.dpToPxRounded(getContext(), 5);
            float radius = (float) cornerRadius;
            ShapeDrawable areaDrawable = new ShapeDrawable(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
            Paint paint = areaDrawable.getPaint();
            paint.setColor(borderColor);
            paint.setStrokeWidth(ViewUtils.dpToPxRounded(getContext(), 2));
            // Stroke only, 2 dp wide, so the border color draws an outline rather than a fill.
            paint.setStyle(Paint.Style.STROKE);

            LayerDrawable boxDrawable = new LayerDrawable(new Drawable[]{areaDrawable});
            // Insets the outline 1 px on every side, keeping part of the stroke, which is drawn
            // centered on the shape's edge, inside the view bounds.
            boxDrawable.setLayerInset(0, 1, 1, 1, 1);
            setBackground(boxDrawable);
            divider.setBackgroundColor(iconColor);

            // Opaque red (ARGB) tint for both start and stop icons, not taken from the theme.
            int color = 0xffff0000;
            stopButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            startButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            // Item styling reuses the config keys "labelColor" and "labelFont", falling back to
            // the "itemLabel" theme keys only when those are absent.
            String itemColorKey = config.optString("labelColor", "itemLabel");
            String itemFontKey = config.optString("labelFont", "itemLabel");

            statusView.setTextColor(theme.getColor(itemColorKey));
            theme.applyFont(statusView, itemFontKey);

            cancelButton.setTextColor(theme.getColor(itemColorKey));
            theme.applyFont(cancelButton, itemFontKey);

            mediaList.setMediaData(theme, itemColorKey, itemFontKey, iconColor);
        }
    }

    @Override
    public FieldStateListener getFieldStateListener() {
        return this;
    }

    @Override
    public void setFieldState(FieldState fieldState) {
        // The cast requires an AudioField, which is what InputAudioFactory.createField returns.
        recorder = (AudioField) fieldState;
    }

    @Override
    public void onDurationChanged(String duration) {
        statusView.setText(duration);
    }

    @Override
    public void onPreview(int position) {
        if (recorder != null) {
            recorder.playRecording(position);
        }
    }

    @Override
    public void onRemove(int position) {
        if (recorder != null) {
            recorder.deleteRecording(position);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the polling thread so it no longer posts updates for a detached view.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    @Override
    public void initialize(FormHost host, JSONObject selector, Content content) {
        // Restores the recording controls when the attached recorder is already recording.
        if (recorder != null && recorder.isRecording()) {
            onRecordingStarted();
        }
        labelView.setText(FieldValueBus.createField(getContext(), selector.optString("label", ""), content));
        cancelButton.setText(LocalizationManager.getInstance().getString(StringIds.cancel));

        multiple = selector.optBoolean("multiple", false);
        // Stored last; bindListener depends on it.
        config = selector;
    }

    @Override
    public void onRecordingStopped() {
        startButton.setVisibility(VISIBLE);
        stopButton.setVisibility(GONE);
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    @Override
    public void onRecordingDeleted() {
        // Re-derives the start/stop buttons from the recorder's current state rather than assuming
        // recording has stopped.
        if (recorder != null) {
            if (recorder.isRecording()) {
                startButton.setVisibility(GONE);
                stopButton.setVisibility(VISIBLE);
            } else {
                startButton.setVisibility(VISIBLE);
                stopButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Maps the "inputaudio" type to the field layout and to an AudioField state built with the
     * form callbacks.
     */
    public static class InputAudioFactory implements FieldFactory {

        @Override
        public View createView(ViewGroup container, LayoutInflater inflater) {
            return inflater.inflate(LayoutIds.inputAudioField, container, false);
        }

        @Override
        public Set getFieldTypes() {
            return SetUtils.setOf(new String[]{"inputaudio"});
        }

        @Override
        public FieldState createField(Context context, JSONObject selector, Content content, FormCallbacks callbacks) {
            return new AudioField(context, selector, content, callbacks);
        }
    }
}
