/*
 * Form field view that shows a configured label, a camera button and, once images exist, a divider
 * and a list of images. initialize stores the config and must run before bindListener, which reads
 * it for theme colors and fonts. Tapping the camera button checks the camera permission through
 * Dexter and then offers a gallery or camera choice. That choice and the list's preview and remove
 * actions are forwarded to the ImageField2 state given through setFieldState. onImagesChanged
 * takes the current JSON array of images, shows or hides the list and divider, and hands the array
 * to the list.
 */
package se.lanteno.taltetro.view.form;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.Set;

import app.core.LayoutIds;
import app.core.LocalizationManager;
import app.core.StringIds;
import app.core.Theme;
import app.core.ViewIds;
import app.core.ViewUtils;
import app.content.Content;
import app.form.FieldFactory;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FieldValueBus;
import app.form.FormCallbacks;
import app.form.FormField;
import app.form.FormHost;
import se.lanteno.taltetro.views.FormMediaInputList;
import app.util.SetUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form field element to add images and manage captured images.
 */
public class InputImage extends FrameLayout implements FormField, ImageField2.ImageView2, FormMediaInputList.ItemListener {

	/**
	 * Backing state, null until setFieldState runs; the gallery and camera dialog buttons check
	 * for null before using it.
	 */
	private ImageField2 mState;
	private TextView mLabelView;
	private ImageView mIconView;
	private ImageView mCameraView;
	private View mDivider;
	private FormMediaInputList mImageList;
	/**
	 * Saved by initialize and read by bindListener, so bindListener needs initialize to have run
	 * first.
	 */
	private JSONObject mConfig;
	/**
	 * Result of the last permission check; it decides whether the source dialog offers a camera
	 * button.
	 */
	private boolean mPermissionGranted;
	private boolean mMultiple;

	public InputImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The child views are inflated and the camera click is wired at construction, so they
		// exist before initialize or bindListener touch them.
		initViews();
	}

	@Override
	public FieldStateListener getFieldStateListener() {
		return this;
	}

	@Override
	public void bindListener(Theme theme) {
		// When the config has no label color or font, the theme name "label" is used.
		String textColor = mConfig.optString("labelColor", "label");
		mLabelView.setTextColor(theme.getColor(textColor));
		String textFont = mConfig.optString("labelFont", "label");
		theme.applyFont(mLabelView, textFont);

		// get roundedfill colors
		String iconFillColor = mConfig.optString("iconColor");
		String outlineStroke = mConfig.optString("borderColor");

		// set icon background
		int fillColor = theme.getColor(iconFillColor);
		// One oval drawable is set as the background of both icon views, so both show the same
		// fill color.
		OvalShape shape = new OvalShape();
		ShapeDrawable fillShape = new ShapeDrawable(shape);
		fillShape.getPaint().setColor(fillColor);
		mIconView.setBackground(fillShape);
		mCameraView.setBackground(fillShape);

		// set frame background and border
		int radius = 6;
		// A 6 dp corner radius converted to pixels; the eight entries are the x and y radius for
		// each of the four corners.
		radius = ViewUtils.dpToPxRounded(getContext(), radius);
		float[] radii = new float[]{radius, radius, radius, radius,
									radius, radius, radius, radius};
		// Null inset and inner radii give a plain rounded rectangle with no inner hole.
		RoundRectShape rr = new RoundRectShape(radii, null, null);
		ShapeDrawable sd = new ShapeDrawable(rr);
		Paint p = sd.getPaint();
		int color = theme.getColor(outlineStroke);
		p.setColor(color);

		int border = 2;
		// A 2 dp stroke in STROKE style draws only the outline, so the frame stays transparent
		// inside.
		p.setStrokeWidth(ViewUtils.dpToPxRounded(getContext(), border));
		p.setStyle(Paint.Style.STROKE);
		LayerDrawable ld = new LayerDrawable(new Drawable[]{ sd });
		// The stroke is drawn centred on the outline, and a 1 px inset on each side keeps more of
		// it inside the view bounds.
		ld.setLayerInset(0, 1, 1, 1, 1);
		setBackground(ld);

		// set divider background color
		mDivider.setBackgroundColor(fillColor);

		// pass on theme variables to media input list
		String mediaLabelColor = mConfig.optString("labelColor", "itemLabel");
		String mediaLabelFont = mConfig.optString("labelFont", "itemLabel");
		// The list gets the same fill color as the icons and divider. If labelColor or labelFont
		// is configured, the list uses the same names as the label, and only the fallback differs
		// ("itemLabel").
		mImageList.setMediaData(theme, mediaLabelColor, mediaLabelFont, fillColor);
	}

	@Override
	public void initialize(FormHost host, JSONObject config, Content content) {

		mConfig = config;

		int height = config.optInt("height", -1);
		if (height > 0) {
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = ViewUtils.dpToPxRounded(getContext(), height);
			setLayoutParams(params);
		}

		String value = config.optString("label", "");
		// The configured label goes through FieldValueBus.createField with the record, and its
		// result is the text shown.
		String label = FieldValueBus.createField(getContext(), value, content);
		mLabelView.setText(label);

		mMultiple = config.optBoolean("multiple", false);
		// Registers this view for the list's preview and remove actions on items.
		mImageList.setItemSelectedListener(this);
	}

	@Override
	public void setFieldState(FieldState state) {
		// The cast expects the ImageField2 built by the factory below; any other state type throws
		// ClassCastException.
		mState = (ImageField2) state;
	}

	@Override
	public void onImagesChanged(JSONArray array) {

		// show divider and image list when the list is filled
		if (array != null && array.length() > 0) {
			mImageList.setVisibility(VISIBLE);
			mDivider.setVisibility(VISIBLE);
		} else {
			mImageList.setVisibility(GONE);
			mDivider.setVisibility(GONE);
		}

		mImageList.setRecords(array);
	}

	@Override
	public void setError(String error) {
		// The error appears on the label TextView's built-in error indicator.
		mLabelView.setError(error);
	}

	@Override
	public void onPreview(int position) {
		// The list position is passed on unchanged to the state.
		mState.viewImage(position);
	}

	@Override
	public void onRemove(int position) {
		mState.removeImage(position);
	}

	/**
	 * Initializes the views contained
	 * in the image capturing data input view.
	 */
	private void initViews() {

		// Inflated into this FrameLayout itself, so the lookups below find the new children.
		LayoutInflater.from(getContext()).inflate(LayoutIds.imagenote_overlay_available, this);

		mIconView = (ImageView) findViewById(ViewIds.iv_icon);
		mCameraView = (ImageView) findViewById(ViewIds.iv_camera);
		mLabelView = (TextView) findViewById(ViewIds.tv_label);
		mDivider = findViewById(ViewIds.vSeparator);
		mImageList = (FormMediaInputList) findViewById(ViewIds.lvImages);

		mCameraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCameraPermission();
			}
		});
	}

	/**
	 * Request permission to open the camera. If the permission is denied,
	 * a dialog shows up pointing the user to the settings page.
	 *
	 * See {@link #showRetryDialog()} to see how the capture process is started.
	 */
	private void requestCameraPermission() {
		// Each outcome ends in a dialog: a grant opens the source dialog with a camera button, and
		// a denial opens a settings prompt first.
		Dexter.withContext(getContext()).withPermission(Manifest.permission.CAMERA).withListener(new PermissionListener() {

			@Override
			public void onPermissionDenied(PermissionDeniedResponse response) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(LocalizationManager.getInstance().getString(StringIds.permission_denied_title));
				builder.setMessage(LocalizationManager.getInstance().getString(StringIds.permission_denied_message));
				builder.setPositiveButton(LocalizationManager.getInstance().getString(StringIds.open_settings), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Opens this app's system details page; FLAG_ACTIVITY_NEW_TASK lets
						// startActivity run from a context that is not an Activity.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getContext().getPackageName(), null));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					}
				});
				builder.setNegativeButton(LocalizationManager.getInstance().getString(StringIds.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Cancelling still lets the user pick from the gallery; with the flag
						// cleared, the source dialog has no camera button.
						mPermissionGranted = false;
						showRetryDialog();
					}
				});
				builder.show();
			}

			@Override
			public void onPermissionGranted(PermissionGrantedResponse response) {
				// Set before the dialog is built so the camera button is included.
				mPermissionGranted = true;
				InputImage.this.showRetryDialog();
			}

			@Override
			public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
				// Continues the request without showing a rationale, so the system prompt appears
				// directly.
				permissionToken.continuePermissionRequest();
			}
		}).check();
	}

	/**
	 * Lets the user chose between taking a picture or choosing any photo
	 * from the image gallery.
	 */
	private void showRetryDialog() {

		final LocalizationManager strings = LocalizationManager.getInstance();
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(strings.getString(StringIds.image_source_title));
		builder.setMessage(strings.getString(StringIds.image_source_message));
		builder.setPositiveButton(strings.getString(StringIds.gallery), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (mState != null) {
					mState.startGallery();
				}
			}
		});

		if (mPermissionGranted) {
			builder.setNegativeButton(strings.getString(StringIds.camera), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A toast is shown when there is no state yet or when startCamera returns
					// false.
					if (mState == null || mState.startCamera() == false) {
						Toast.makeText(getContext(), strings.getString(StringIds.camera_unavailable), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		builder.show();
	}

	/**
	 * Factory for the image field.
	 */
	public static class InputImageFactory implements FieldFactory {

		@Override
		public View createView(ViewGroup parent, LayoutInflater inflater) {
			return inflater.inflate(LayoutIds.field_image, parent, false);
		}

		@Override
		public Set getFieldTypes() {
			return SetUtils.setOf(new String[]{"inputimage"});
		}

		@Override
		public FieldState createField(Context context, JSONObject config, Content record, FormCallbacks callbacks) {
			// Creates the ImageField2 state that setFieldState casts to, passing the form
			// callbacks along.
			return new ImageField2(context, config, record, callbacks);
		}
	}
}
