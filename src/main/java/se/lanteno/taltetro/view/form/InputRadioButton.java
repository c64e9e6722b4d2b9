/*
 * Form field that shows a label and a RadioGroup whose buttons are built from the config's values
 * array. initialize rebuilds the buttons and gives each its array index as view id. As a result,
 * the checked id reaching onCheckedChanged is the index passed to RadioField.setSelectedIndex, and
 * setChecked goes the other way by checking the child at an index. bindListener styles only the
 * label and needs the config saved by initialize.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Set;

import app.core.LayoutIds;
import app.core.Theme;
import app.core.ThemeLoader;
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
import app.util.JsonUtils;
import app.util.SetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own FieldStateListener and as the listener for its group's checked changes.
 */
public class InputRadioButton extends LinearLayout implements FormField, RadioField.RadioView, RadioGroup.OnCheckedChangeListener {

	private static final String TAG = InputRadioButton.class.getSimpleName();

	private TextView mLabelView;
	private RadioGroup mRadioGroup;
	/**
	 * Null until setFieldState runs; until then, checked changes are not reported to any state.
	 */
	private RadioField mState;
	private JSONObject mConfig;

	public InputRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@Override
	public FieldStateListener getFieldStateListener() {
		return this;
	}

	@Override
	public void bindListener(Theme theme) {
		int textColor = theme.getColor(mConfig.optString("labelColor", "label"));
		mLabelView.setTextColor(textColor);
		theme.applyFont(mLabelView, mConfig.optString("labelFont", "label"));
	}

	@Override
	public void initialize(FormHost host, JSONObject config, Content content) {

		mConfig = config;

		// check for orientation
		String orientation = config.optString("orientation", null);
		// Only the value "vertical" changes the group's orientation; any other value keeps the
		// inflated one. Vertical buttons are aligned left.
		if(orientation != null && "vertical".equals(config.optString("orientation"))) {
			mRadioGroup.setOrientation(VERTICAL);
			mRadioGroup.setGravity(Gravity.LEFT);
		}

		// check and display label
		String label = config.optString("label", null);
		// The label view is made visible only when a label key exists; otherwise its visibility
		// comes from the layout.
		if (label != null) {
			mLabelView.setVisibility(VISIBLE);
			String displayLabel = config.optString("label", "");
			displayLabel = FieldValueBus.createField(getContext(), displayLabel, content);
			mLabelView.setText(displayLabel);
		}

		// get colors and fonts from theme variables
		String descriptionColor = config.optString("labelColor", "label");
		String descriptionFont = config.optString("labelFont", "label");

		// build layout params with proper margin
		int marginLeft = 15; // margin in dp
		marginLeft = ViewUtils.dpToPxRounded(getContext(), marginLeft);
		int marginRight = 15; // margin in dp
		marginRight = ViewUtils.dpToPxRounded(getContext(), marginRight);
		// A single LayoutParams with 15 dp left and right margins is shared by every button.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(getContext(), null);
		params.setMargins(marginLeft, 0, marginRight, 0);

		// evaluate values tag...
		JSONArray buttons = JsonUtils.getJsonArrayByPath(config, "values");

		// remove all radio buttons to handle state updates properly
		mRadioGroup.setOnCheckedChangeListener(null);
		// The listener is detached first, so removing buttons and clearCheck (which reports id -1)
		// do not reach the state; it is attached again at the end.
		mRadioGroup.removeAllViews();
		mRadioGroup.clearCheck();

		// Stays null when the config has no values array, and then the group stays empty.
		RadioButton[] buttonViews = null;

		// ...and build radio button views for each value
		if (buttons != null) {
			buttonViews = new RadioButton[buttons.length()];

			// A value without a label string throws JSONException, which ends the loop: buttons
			// added so far stay, and later values get none.
			try {
				for (int i = 0; i < buttons.length(); i++) {
					buttonViews[i] = new RadioButton(getContext());
					String description = buttons.getJSONObject(i).getString("label");
					description = FieldValueBus.createField(getContext(), description, content);
					buttonViews[i].setText(description);
					// The id is the index, e.g. the third value gets id 2, which becomes the
					// selected index when it is checked.
					buttonViews[i].setId(i);

					applyTextStyle(buttonViews[i], descriptionColor, descriptionFont);

					buttonViews[i].setLayoutParams(params);
					mRadioGroup.addView(buttonViews[i]);
				}
			} catch (JSONException e) {
				Log.e(TAG, "Failed to parse configuration");
			}
		}

		// listen to new state selections
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup v, int position) {
		// Changes from any other group are ignored.
		if (v == mRadioGroup) {
			if (mState != null) {
				mState.setSelectedIndex(position);
			}
		}
	}

	@Override
	public void setFieldState(FieldState state) {
		mState = (RadioField) state;
	}

	@Override
	public void setError(String error) {
		mLabelView.setError(error);
	}

	@Override
	public void setChecked(int position) {
		// getChildAt returns null for an out-of-range index, which fails instanceof, so such
		// positions are ignored. Checking a button fires onCheckedChanged, which reports the index
		// back to the state.
		View child = mRadioGroup.getChildAt(position);
		if (child instanceof RadioButton) {
			((RadioButton) child).setChecked(true);
		}
	}

	/**
	 * Initializes the views contained
	 * in this radio button input view.
	 */
	private void initViews() {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(LayoutIds.field_radiobutton_content, this, true);

		mRadioGroup = (RadioGroup) findViewById(ViewIds.rgButtons);
		mLabelView = (TextView) findViewById(ViewIds.tv_label);
	}

	/**
	 * Set color for text and defines the used font.
	 *
	 * @param descriptionView The view receiving text styling.
	 * @param color The name of the color to be used.
	 * @param font The name of the font to be used.
	 */
	private void applyTextStyle(RadioButton descriptionView, String color, String font) {

		// The theme is loaded from the context on each call, not taken from the one passed to
		// bindListener.
		Theme theme = ThemeLoader.getTheme(getContext());

		// set description text color
		int textColor = theme.getColor(color);
		descriptionView.setTextColor(textColor);
		theme.applyFont(descriptionView, font);
	}

	/**
	 * Factory for the radio button field.
	 */
	public static class InputRadioButtonFactory implements FieldFactory {
		@Override
		public View createView(ViewGroup parent, LayoutInflater inflater) {
			return inflater.inflate(LayoutIds.field_radiobutton, parent, false);
		}

		@Override
		public Set getFieldTypes() {
			return SetUtils.setOf(new String[]{"inputradiobutton"});
		}

		@Override
		public FieldState createField(Context context, JSONObject config, Content record, FormCallbacks callbacks) {
			// RadioField is built without the form callbacks, unlike the image and signature
			// states.
			return new RadioField(context, config, record);
		}
	}
}
