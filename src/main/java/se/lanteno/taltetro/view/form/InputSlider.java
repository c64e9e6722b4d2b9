package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import taltetro.binding.BindingResolver;
import app.core.LayoutIds;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewIds;
import app.content.Content;
import app.form.FieldFactory;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FieldValueBus;
import app.form.FormCallbacks;
import app.form.FormField;
import app.form.FormHost;
import app.logging.Logger;
import app.util.SetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A slider field element with optional numeric description.
 * Supports step value definitions and offsets.
 */
@SuppressWarnings("unchecked")
public class InputSlider extends RelativeLayout implements FormField, NumericField.NumericListener, SeekBar.OnSeekBarChangeListener {

	private TextView mLabelView;
	private SeekBar mSeekBar;
	private TextView mValueView;
	private TextView mDescriptionView;
	private NumericField mState;
	private JSONObject mConfig;
	/**
	 * Starts empty, so a slider without descriptions never shows one.
	 */
	private Set mDescriptions = new HashSet();

	/**
	 * After scaleValues, min and max are counted in steps, not in the configured units.
	 */
	private double mStepValue;
	private int mMaxValue;
	private int mMinValue;

	public InputSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@Override
	public FieldStateListener getFieldStateListener() {
		return this;
	}

	@Override
	public void bindListener(Theme theme) {

		// set label color and font
		String textColors = mConfig.optString("labelColor", "formText");
		mLabelView.setTextColor(theme.getColor(textColors));
		String textFont = mConfig.optString("labelFont", "formText");
		theme.applyFont(mLabelView, textFont);

		// bind color and font for values label
		String labelColor = mConfig.optString("labelColor", "itemLabel");
		mValueView.setTextColor(theme.getColor(labelColor));
		String labelFont = mConfig.optString("labelFont", "itemLabel");
		theme.applyFont(mValueView, labelFont);
	}

	@Override
	public void showText(String text) {
		mValueView.setText(text);
		// The description follows the displayed text, so that text must parse as a number for a
		// description to be chosen.
		updateDescription(text);
	}

	@Override
	public void showProgress(int progress) {
		mSeekBar.setProgress(progress);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is not checked, so progress set through showProgress is also passed back to the
		// state.
		if (mState != null) {
			mState.setProgress(progress);
		}
	}

	@Override
	public void initialize(FormHost host, JSONObject config, Content content) {

		mConfig = config;
		mMaxValue = config.optInt("maxvalue", 100);
		mMinValue = config.optInt("minvalue", 0);
		mStepValue = config.optDouble("stepvalue", 1.0);

		// Scaling must come before setMax. Example: minvalue 10, maxvalue 50 and stepvalue 0.5
		// give a multiplier of 2, bounds of 20 and 100, and a seek bar max of 80, because SeekBar
		// counts from 0.
		scaleValues();
		mSeekBar.setMax(getMax());
		mSeekBar.setOnSeekBarChangeListener(this);

		String labelFormatted = config.optString("label", "");
		String label = FieldValueBus.createField(getContext(), labelFormatted, content);
		mLabelView.setText(label);

		// try to parse slider descriptions
		try {
			// getJSONArray throws when the key is missing or not an array; mDescriptions then
			// keeps its previous set.
			JSONArray descriptions = config.getJSONArray("descriptions");
			mDescriptions = parseDescriptions(descriptions, content);
		} catch (JSONException e) {
			Logger.d("No descriptions configured.");
		}
	}

	@Override
	public void setFieldState(FieldState field) {
		mState = (NumericField) field;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// not interested in
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// not interested in
	}

	/**
	 * Parse slider descriptions in the view configuration.
	 *
	 * @param configurations the configurations in JSON format.
	 * @param content The data record associated with the view.
	 * @return Returns a set containing all view descriptions.
	 */
	private Set parseDescriptions(JSONArray configurations, Content content) {

		// Entries that are not objects or lack a label are logged and skipped; the rest are kept.
		Set descriptions = new HashSet();

		for (int i = 0; i < configurations.length(); i++) {
			try {
				JSONObject config = configurations.getJSONObject(i);
				String label = config.getString("label");

				// parse and resolve text
				String description = BindingResolver.resolveTextSource(getContext(), label, content);
				// parse remaining description data
				String minValue = config.optString("minvalue", null);
				String maxValue = config.optString("maxvalue", null);
				boolean isDefault = config.optBoolean("default", false);
				String key = config.optString("key", null);
				String descriptionFont = config.optString("font", "formText");
				String descriptionColor = config.optString("color", "formText");
				String descriptionBackground = config.optString("background", "inputBackground");

				descriptions.add(SliderDescription.builder().setText(description).setMinValue(minValue).setMaxValue(maxValue)
						.setDefault(isDefault).setKey(key).setFont(descriptionFont).setDefaultColor(descriptionColor)
						.setBackground(descriptionBackground).build());
			} catch (JSONException e) {
				Logger.error(e, "Invalid description configuration.");
			}
		}

		return descriptions;
	}

	/**
	 * Scales the numerical values applying
	 * the multiplier on them.
	 */
	private void scaleValues() {
		// Compound assignment casts back to int and truncates. For example, stepvalue 0.3 gives a
		// multiplier of about 3.33 and turns maxvalue 100 into 333.
		mMaxValue *= getMultiplier();
		mMinValue *= getMultiplier();
	}

	private double getMultiplier() {
		// Steps per configured unit; for example, stepvalue 0.25 gives 4.
		return 1 / mStepValue;
	}

	private int getMax() {
		return mMaxValue - mMinValue;
	}

	private void updateDescription(String text) {
		if (mDescriptions != null) {
			try {
				// test each description if it matches the current value
				SliderDescription description = findDescription(text);
				// If nothing matches and no description is marked default, the view keeps the
				// previous description.
				if (description != null) {
					mDescriptionView.setText(SliderDescription.getText(description));

					// load appropriate theme while styling description text
					Theme theme = ThemeLoader.getTheme(getContext());
					String color = description.getColor();
					mDescriptionView.setTextColor(theme.getColor(color));
					String font = description.getFont();
					theme.applyFont(mDescriptionView, font);
					theme.applyBackground(getContext(), mDescriptionView, SliderDescription.getBackground(description));
				}
			} catch (NumberFormatException e) {
				// Text that does not parse as a number leaves the description unchanged.
				Logger.error(e, "Could not update description.");
			}
		}
	}

	private SliderDescription findDescription(String value) {

		SliderDescription defaultDescription = null;
		SliderDescription matchingDescription = null;
		double val = Double.parseDouble(value);

		// test each description if it matches the current value
		for (Iterator it = mDescriptions.iterator(); it.hasNext(); /* nop */) {
			SliderDescription description = (SliderDescription) it.next();
			if (description.matchesValue(val)) {
				matchingDescription = description;
			}
			// The default is remembered separately and used only when no description matches.
			if (SliderDescription.isDefaultValue(description)) {
				defaultDescription = description;
			}
		}

		return matchingDescription == null ? defaultDescription : matchingDescription;
	}

	/**
	 * Initializes the view and binds ui elements.
	 */
	private void initViews() {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(LayoutIds.field_slider_content, this, true);

		mLabelView = (TextView) findViewById(ViewIds.tv_label);
		mValueView = (TextView) findViewById(ViewIds.tv_value);
		mSeekBar = (SeekBar) findViewById(ViewIds.sb_slider);
		mDescriptionView = (TextView) findViewById(ViewIds.tv_description);
	}

	/**
	 * Configurable options for the slider field descriptions:
	 * text, value range, default flag, color, font and background.
	 *
	 * A description matches a value lying within its min and max value.
	 * If several descriptions match, the last one found is used; if none
	 * matches, the description marked as default is shown.
	 */
	private static class SliderDescription {

		private String text;
		private Double minValue;
		private Double maxValue;
		private boolean isDefault;
		private String color;
		private String defaultColor;
		private String font;
		private String background;

		public static DescriptionBuilder builder() {
			return new DescriptionBuilder();
		}

		/**
		 * Allows to get static access to the background color
		 * of a slider description for styling in the client.
		 *
		 * @param description The slider description
		 * @return Returns the background for the given slider description.
		 */
		public static String getBackground(SliderDescription description) {
			return description.background;
		}

		/**
		 * Allows to test is the slider description is configured to
		 * be shown by default.
		 *
		 * @param description The slider description
		 * @return Returns true if the slider description is configured as default.
		 */
		public static boolean isDefaultValue(SliderDescription description) {
			return description.isDefault;
		}

		/**
		 * Allows to get static access to the description text.
		 *
		 * @param description The slider description
		 * @return Returns the text associated with the given description.
		 */
		public static String getText(SliderDescription description) {
			return description.text;
		}

		private SliderDescription(DescriptionBuilder builder) {
			text = builder.text;
			minValue = builder.minValue;
			maxValue = builder.maxValue;
			isDefault = builder.isDefault;
			color = builder.key;
			font = builder.font;
			defaultColor = builder.defaultColor;
			background = builder.background;
		}

		/**
		 * Returns the color associated with this description.
		 * If no color is defined the default color
		 * will be applied.
		 *
		 * @return The color of the slider description.
		 */
		public String getColor() {
			return color == null ? defaultColor : color;
		}

		/**
		 * Returns the font associated with this description.
		 * The color value is used if one is set, otherwise
		 * the configured font.
		 *
		 * @return The font of the slider description.
		 */
		public String getFont() {
			return color == null ? font : color;
		}

		/**
		 * Test if a value matches a descriptions' value restrictions.
		 *
		 * @param value The value to match against the description rules.
		 * @return Returns true if the given value matches the descriptions' restrictions.
		 */
		public boolean matchesValue(double value) {

			// Both bounds are inclusive: minvalue 0 and maxvalue 10 match 0 and 10, but not 10.5.
			if (minValue != null && value >= minValue) {
				if (maxValue != null && value <= maxValue) {
					return true;
				}
			}

			return false;
		}

		// builder pattern implementation

		private static final class DescriptionBuilder {

			private String text;
			private double minValue;
			private double maxValue;
			private boolean isDefault;
			private String key;
			private String font;
			private String defaultColor;
			private String background;

			public DescriptionBuilder() {

			}

			public SliderDescription build() {
				return new SliderDescription(this);
			}

			// setters

			public DescriptionBuilder setMinValue(String minValue) {

				// Null or unparseable input keeps the current bound, which is 0.0 unless it was
				// set before.
				if (minValue != null) {
					try {
						this.minValue = Double.parseDouble(minValue);
					} catch (NumberFormatException e) {
						Logger.d("Description has no valid min value.");
					}
				}
				return this;
			}

			public DescriptionBuilder setMaxValue(String maxValue) {

				if (maxValue != null) {
					try {
						this.maxValue = Double.parseDouble(maxValue);
					} catch (NumberFormatException e) {
						Logger.d("Description has no valid max value.");
					}
				}
				return this;
			}

			public DescriptionBuilder setText(String text) {
				this.text = text;
				return this;
			}

			public DescriptionBuilder setKey(String key) {
				this.key = key;
				return this;
			}

			public DescriptionBuilder setFont(String font) {
				this.font = font;
				return this;
			}

			public DescriptionBuilder setDefault(boolean isDefault) {
				this.isDefault = isDefault;
				return this;
			}

			public DescriptionBuilder setDefaultColor(String color) {
				this.defaultColor = color;
				return this;
			}

			public DescriptionBuilder setBackground(String background) {
				this.background = background;
				return this;
			}
		}
	}

	/**
	 * Factory for the numeric data input field element.
	 */
	public static class InputSliderFactory implements FieldFactory {
		@Override
		public View createView(ViewGroup parent, LayoutInflater inflater) {
			return inflater.inflate(LayoutIds.field_slider, parent, false);
		}

		@Override
		public Set getFieldTypes() {
			return SetUtils.setOf(new String[]{"inputslider"});
		}

		@Override
		public FieldState createField(Context context, JSONObject config, Content record, FormCallbacks callbacks) {
			return new NumericField(context, config, record);
		}
	}
}
