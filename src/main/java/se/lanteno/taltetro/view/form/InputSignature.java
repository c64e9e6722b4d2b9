/*
 * Form field with a label and a SignatureView drawing surface. setFieldState links both
 * directions: the view reports signature updates to the SignatureField state, and the state
 * receives the view through bindSignatureView. setValue loads a stored signature from a path into
 * the view. initialize sets an optional height and the label, and bindListener, which needs
 * initialize's config, styles the label and applies fixed theme names for brush and background.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

import app.core.LayoutIds;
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
import se.lanteno.taltetro.views.SignatureView;
import app.util.SetUtils;

import org.json.JSONObject;

/**
 * Drawing interface to enter signatures.
 */
public class InputSignature extends FrameLayout implements FormField, SignatureField.SignatureFieldView {

	/**
	 * Null until setFieldState; it is also the signature view's update listener.
	 */
	private SignatureField mState;
	private TextView mLabelView;
	private SignatureView mSignatureView;
	private JSONObject mConfig;

	public InputSignature(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@Override
	public FieldStateListener getFieldStateListener() {
		return this;
	}

	@Override
	public void bindListener(Theme theme) {
		// The label falls back to the "itemLabel" theme names when the config sets none.
		int textColor = theme.getColor(mConfig.optString("labelColor", "itemLabel"));
		mLabelView.setTextColor(textColor);
		theme.applyFont(mLabelView, mConfig.optString("labelFont", "itemLabel"));

		// Brush and background colors always come from these fixed theme names, not from the
		// config.
		mSignatureView.setSignatureColor(theme.getColor("brushColor"));
		mSignatureView.setSignatureBackgroundColor(theme.getColor("signatureBackground"));
	}

	@Override
	public void initialize(FormHost host, JSONObject config, Content content) {

		mConfig = config;

		int height = config.optInt("height", -1);
		if (height > 0) {
			// Only a positive dp height is applied, to the signature view rather than the whole
			// field; the cast requires its params to be LinearLayout.LayoutParams.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSignatureView.getLayoutParams();
			params.height = ViewUtils.dpToPxRounded(getContext(), height);
			mSignatureView.setLayoutParams(params);
		}

		String value = config.optString("label", "");
		String label = FieldValueBus.createField(getContext(), value, content);
		mLabelView.setText(label);
	}

	@Override
	public void setFieldState(FieldState state) {
		mState = (SignatureField) state;
		// The listener is set even when the state is null, which replaces any earlier one;
		// bindSignatureView runs only for a non-null state.
		mSignatureView.setSignatureUpdatedListener(mState);

		if (mState != null) {
			mState.bindSignatureView(mSignatureView);
		}
	}

	@Override
	public void setValue(String path) {
		// A null path leaves the current drawing untouched.
		if (path == null) {
			return;
		}
		mSignatureView.loadSignature(path, true);
	}

	/**
	 * Initializes the views contained
	 * in the signature view.
	 */
	private void initViews() {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated into this FrameLayout, so findViewById below searches the new children.
		inflater.inflate(LayoutIds.field_signature_content, this);

		mSignatureView = findViewById(ViewIds.signature_signature);
		mLabelView = findViewById(ViewIds.tv_label);
	}

	/**
	 * Factory for a signature field.
	 */
	public static class InputSignatureFactory implements FieldFactory {
		@Override
		public View createView(ViewGroup parent, LayoutInflater inflater) {
			return inflater.inflate(LayoutIds.field_signature, parent, false);
		}

		@Override
		public Set getFieldTypes() {
			return SetUtils.setOf(new String[]{"inputsignature"});
		}

		@Override
		public FieldState createField(Context context, JSONObject config, Content record, FormCallbacks callbacks) {
			return new SignatureField(context, config, record, callbacks);
		}
	}
}
