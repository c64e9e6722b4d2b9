/*
 * Applies slider settings from a cell config to a SliderView. It first applies the colors named in
 * the config's theme object, then decimals, step, minimum and maximum when those keys are present.
 * The config is kept from the constructor so that apply can read it later.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.core.Theme;

import app.cells.LayoutConfig;

import org.json.JSONObject;

public class SliderComponent extends LayoutConfig {

  private JSONObject config;

  public SliderComponent(Context context, JSONObject config) {
    super(context, config);
    this.config = config;
  }

  private void applyThemeColors(SliderView slider, Theme theme) {
    // The theme object is read straight from the stored config. Without one, the slider keeps its
    // default colors.
    JSONObject themeConfig = config.optJSONObject("theme");
    if (themeConfig == null) {
      return;
    }

    String colorName = themeConfig.optString("thumbcolor", null);
    if (colorName != null) {
      slider.setThumbColor(theme.getColor(colorName));
    }
    colorName = themeConfig.optString("mintrackcolor", null);
    if (colorName != null) {
      slider.setMinTrackColor(theme.getColor(colorName));
    }
    colorName = themeConfig.optString("maxtrackcolor", null);
    if (colorName != null) {
      slider.setMaxTrackColor(theme.getColor(colorName));
    }
  }

  @Override
  public void apply(View view, ViewGroup.LayoutParams lp, Theme theme) {
    super.apply(view, lp, theme);

    SliderView slider = (SliderView) view;
    applyThemeColors(slider, theme);

    // Step, minimum and maximum each recompute the seek bar range when set, so the final range
    // reflects all three. Example: step 0.5, min 0 and max 10 give 20 progress steps.
    if (config.has("decimals")) {
      slider.setDecimals(config.optInt("decimals"));
    }
    if (config.has("stepvalue")) {
      slider.setStepValue(config.optDouble("stepvalue"));
    }
    if (config.has("minvalue")) {
      slider.setMinValue(config.optInt("minvalue"));
    }
    if (config.has("maxvalue")) {
      slider.setMaxValue(config.optInt("maxvalue"));
    }
  }
}
