/*
 * Tints a compound button from theme colors, using one color for the checked state and one for the
 * unchecked state. Each color comes from the config's theme object when it names a color the theme
 * has, and otherwise from a fixed theme key.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.widget.CompoundButtonCompat;

import app.core.Theme;

import androidx.core.graphics.ColorUtils;

import org.json.JSONObject;

public class RadioComponent extends CompoundButtonComponent {

  public RadioComponent(Context context, JSONObject config) {
    super(context, config);
  }

  /**
   * Falls back to radioButtonSelected when there is no theme object, no selectedcolor key, or a
   * name the theme lacks.
   */
  private int selectedColor(Theme theme) {
    JSONObject themeConfig = getTheme();
    if (themeConfig != null) {
      String colorName = themeConfig.optString("selectedcolor", null);
      if (colorName != null && theme.hasColor(colorName)) {
        return theme.getColor(colorName);
      }
    }
    return theme.getColor("radioButtonSelected");
  }

  private int uncheckedColor(Theme theme) {
    JSONObject themeConfig = getTheme();
    if (themeConfig != null) {
      String colorName = themeConfig.optString("color", null);
      if (colorName != null && theme.hasColor(colorName)) {
        return theme.getColor(colorName);
      }
    }
    return theme.getColor("radioButton");
  }

  @Override
  public void applyTheme(View view, Theme theme) {
    super.applyTheme(view, theme);
    int[][] states = new int[][] {
      new int[] {-android.R.attr.state_checked},
      new int[] {android.R.attr.state_checked}
    };

    // The unchecked tint gets alpha 138 of 255, about 54 percent opacity, and the checked tint is
    // fully opaque. The order of colors matches the order of the states array above.
    int[] buttonColors = new int[] {
      ColorUtils.setAlphaComponent(uncheckedColor(theme), 138),
      ColorUtils.setAlphaComponent(selectedColor(theme), 255)
    };

    CompoundButtonCompat.setButtonTintList((CompoundButton)view, new ColorStateList(states, buttonColors));
  }

}
