/*
 * Form field that records video clips and lists them, asking for camera and microphone permission
 * before recording. A tap on the record button checks both permissions, requests only the missing
 * ones and then calls recordVideo. recordVideo either asks the VideoField state to record or, when
 * a single-clip field already holds a clip, first shows a dialog whose positive button removes
 * that clip and records. The state drives the display back through showClips, showIndex and
 * showError, and the media list reports preview and remove taps to the state by position.
 * initialize must run before bindListener, because the multiple flag and the theme keys both come
 * from the stored JSON.
 */
package se.lanteno.taltetro.view.form;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Paint;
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
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.core.LocalizationManager;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.StringIds;
import app.core.Theme;
import app.core.ViewUtils;
import app.form.FieldFactory;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FieldValueBus;
import app.form.FormCallbacks;
import app.form.FormField;
import app.form.FormHost;
import app.util.SetUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.taltetro.views.FormMediaInputList;

import app.content.Content;

public class InputVideo extends LinearLayout
        implements FormField, VideoField.VideoListener, FormMediaInputList.ItemListener {
    private static final DateFormat timeFormat = new SimpleDateFormat("mm:ss.S", Locale.ENGLISH);
    private TextView labelView;
    private ImageView recordButton;
    private ImageView clearButton;
    private View divider;
    private FormMediaInputList mediaList;
    private VideoField state;
    private JSONObject json;
    /**
     * Read from "multiple" (default false); a single-clip field confirms before recording over its
     * clip and ignores showIndex.
     */
    private boolean multiple;

    public InputVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The positive button removes the state's current clip and, when startAfter is true, calls
     * recordVideo again; the negative button only closes the dialog. state is used without a null
     * check here, but this is reached only from recordVideo after its own null check.
     */
    private void showPermissionDialog(final boolean startAfter) {
        final LocalizationManager i18n = LocalizationManager.getInstance();
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(i18n.getString(StringIds.TITLE));
        alert.setMessage(i18n.getString(StringIds.MESSAGE));
        alert.setPositiveButton(i18n.getString(StringIds.POSITIVE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                state.removeCurrent();
                if (startAfter) {
                    recordVideo();
                }
            }
        });
        alert.setNegativeButton(i18n.getString(StringIds.NEGATIVE), null);
        alert.show();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(ResourceIds3.input_video, this);
        mediaList = findViewById(ResourceIds2.media_list);
        mediaList.setItemSelectedListener(this);
        // Tells the list that its item URIs are video.
        mediaList.setUriIsVideo(true);

        recordButton = findViewById(ResourceIds2.record_button);
        clearButton = findViewById(ResourceIds2.video_clear_button);
        labelView = findViewById(ResourceIds2.label);
        divider = findViewById(ResourceIds2.divider);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both permissions are checked on each tap; when both are already granted,
                // recording starts at once without a request.
                final int audioPermissionGranted = ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.RECORD_AUDIO);
                final int cameraPermissionGranted = ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.CAMERA);
                if (audioPermissionGranted == PackageManager.PERMISSION_GRANTED &&
                        cameraPermissionGranted == PackageManager.PERMISSION_GRANTED) {
                    recordVideo();
                    return;
                }

                // Only denied permissions are requested; e.g. camera granted and audio denied
                // gives a list holding just RECORD_AUDIO.
                List<String> permissions = new ArrayList<>();
                if(audioPermissionGranted == PackageManager.PERMISSION_DENIED) {
                    permissions.add(Manifest.permission.RECORD_AUDIO);
                }
                if(cameraPermissionGranted == PackageManager.PERMISSION_DENIED) {
                    permissions.add(Manifest.permission.CAMERA);
                }

                Dexter.withContext(getContext()).withPermissions(permissions).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                        // Continues straight to the system request without showing any rationale
                        // first.
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Recording starts only if every requested permission is granted;
                        // otherwise the tap ends with nothing shown.
                        if (report.areAllPermissionsGranted()) {
                            recordVideo();
                        }
                    }
                }).check();
            }
        });
    }

    private void recordVideo() {
        if (state != null) {
            // With a clip present and multiple off, the dialog runs first; its positive button
            // removes the clip and calls recordVideo again, which re-checks hasCurrent.
            if (state.hasCurrent() && !multiple) {
                showPermissionDialog(true);
            } else {
                state.recordVideo();
            }
        }
    }

    @Override
    public void showClips(JSONArray records) {
        // Null or empty records hide both the list and its divider.
        if (records != null && records.length() > 0) {
            mediaList.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
            mediaList.setRecords(records);
        } else {
            mediaList.setVisibility(GONE);
            divider.setVisibility(GONE);
        }
    }

    @Override
    public void showError(String errorText) {
        // The error is shown on the label, since this field has no text input of its own.
        labelView.setError(errorText);
    }

    @Override
    public void showIndex(int index) {
        if(multiple) {
            mediaList.setSelectedPosition(index);
        }
    }

    @Override
    public void bindListener(Theme theme) {
        int labelColor = theme.getColor(json.optString("labelColor", "label"));
        labelView.setTextColor(labelColor);
        theme.applyFont(labelView, json.optString("labelFont", "label"));

        // These two keys have no fallback, so the theme receives an empty string when the JSON
        // lacks them.
        int iconColor = theme.getColor(json.optString("iconColor"));
        int borderColor = theme.getColor(json.optString("borderColor"));

        // One oval drawable instance becomes the background of both buttons, so they share its
        // paint colour.
        ShapeDrawable backgroundIcon = new ShapeDrawable(new OvalShape());
        Paint iconPaint = backgroundIcon.getPaint();
        iconPaint.setColor(iconColor);

        clearButton.setBackground(backgroundIcon);
        recordButton.setBackground(backgroundIcon);

        int cornerRadiusInPixels = ViewUtils.dpToPxRounded(getContext(), 6);
        // The eight values give x and y radii for each of the four corners, all 6 dp in pixels.
        float[] radii = new float[] {
                cornerRadiusInPixels, cornerRadiusInPixels,
                cornerRadiusInPixels, cornerRadiusInPixels,
                cornerRadiusInPixels, cornerRadiusInPixels,
                cornerRadiusInPixels, cornerRadiusInPixels
        };
        // A null inner rectangle and null inner radii make a solid rounded shape; the STROKE paint
        // style set below turns it into a 2 dp outline.
        RoundRectShape borderShape = new RoundRectShape(radii, null, null);
        ShapeDrawable borderRounded = new ShapeDrawable(borderShape);
        Paint paint = borderRounded.getPaint();
        paint.setColor(borderColor);
        paint.setStrokeWidth(ViewUtils.dpToPxRounded(getContext(), 2));
        paint.setStyle(Paint.Style.STROKE);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { borderRounded });
        // Insetting the layer by 1 px on each side keeps the stroke, which is centred on the shape
        // edge, from being clipped at the view bounds.
        layerDrawable.setLayerInset(0, 1,1,1,1);
        setBackground(layerDrawable);

        divider.setBackgroundColor(iconColor);
        // List items use the field's label keys but fall back to "itemLabel" rather than "label".
        String itemLabelColor = json.optString("labelColor", "itemLabel");
        String itemLabelFont = json.optString("labelFont", "itemLabel");
        mediaList.setMediaData(theme, itemLabelColor, itemLabelFont, iconColor);
    }

    @Override
    public FieldStateListener getFieldStateListener() {
        return this;
    }

    @Override
    public void onPreview(int position) {
        if(state != null) {
            // Positions come from the media list and are passed to the state unchanged.
            state.playClip(position);
        }
    }

    @Override
    public void onRemove(int position) {
        if (state != null) {
            // Removal goes through the state, which reports the new list back through showClips.
            state.removeAt(position);
        }
    }

    @Override
    public void initialize(FormHost host, JSONObject field, Content store) {
        json = field;
        String label = FieldValueBus.createField(getContext(), field.optString("label", ""), store);
        labelView.setText(label);
        // Read here rather than at construction, so record taps before initialize treat the field
        // as single-clip.
        multiple = field.optBoolean("multiple", false);
    }

    @Override
    public void setFieldState(FieldState state) {
        this.state = (VideoField)state;
    }

    public static class VideoFactory implements FieldFactory {
        @Override
        public View createView(ViewGroup parent, LayoutInflater inflater) {
            return inflater.inflate(ResourceIds3.field_input_video, parent, false);
        }

        @Override
        public Set<String> getFieldTypes() {
            return SetUtils.setOf("inputvideo");
        }

        @Override
        public FieldState createField(Context context, JSONObject field, Content store,
                FormCallbacks formCallbacks) {
            return new VideoField(context, field, store, formCallbacks);
        }
    }
}
