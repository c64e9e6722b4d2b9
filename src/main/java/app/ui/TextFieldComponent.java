/*
 * Sets up a multi-line editor inside a ScrollableEditor from a cell config plus a separate
 * TextComponent, which supplies the text, line limit, font key and color key. Alignment and
 * editability are read in the constructor. apply sets gravity, line limit, initial text, read-only
 * state and hint color on the inner edit text, and applyTheme sets its font and text color.
 */
package app.ui;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.core.Theme;

import app.cells.LayoutConfig;

import taltetro.binding.BindingResolver;

import org.json.JSONObject;

public class TextFieldComponent extends LayoutConfig {
  private final TextComponent textProperties;
  private final int gravity;
  private final boolean editable;

  public TextFieldComponent(Context context, JSONObject config, TextComponent textProperties) {
    super(context, config);
    this.textProperties = textProperties;
    this.gravity = parseAlignment(config);
    this.editable = config.optBoolean("editable", true);
  }
  
  /**
   * Only "center" and "right" are recognized; a missing or different value gives left. Center is
   * horizontal only, so vertical placement stays at the edit text's default.
   */
  protected int parseAlignment(JSONObject config) {
    String alignmentStr = config.optString("alignment", null);
    int gravity;
    if("center".equals(alignmentStr)) {
      gravity = Gravity.CENTER_HORIZONTAL;
    } else if("right".equals(alignmentStr)) {
      gravity = Gravity.RIGHT;
    } else {
      gravity = Gravity.LEFT;
    }
    return gravity;
  }
  
  public String getHintColor() {
    JSONObject themeConfig = getTheme();
    if(themeConfig == null) {
      return null;
    }
    return themeConfig.optString("hintcolor", null);
  }

  @Override
  public void apply(View view, ViewGroup.LayoutParams lp, Theme theme) {
    super.apply(view, lp, theme);
    if(!(view instanceof ScrollableEditor)) {
      throw new RuntimeException("Trying to apply " + getClass().getSimpleName() + " to " + view);
    }
    AppCompatEditText editText = ((ScrollableEditor)view).getEditText();
    editText.setGravity(gravity);
    // A max lines value of 0 leaves the line limit unset.
    if(textProperties.getMaxLines() != 0) {
      editText.setMaxLines(textProperties.getMaxLines());
    }
    // Non-empty text is resolved through BindingResolver with the view's context before it is
    // shown. Empty text leaves the field as it is.
    if(!TextUtils.isEmpty(textProperties.getText())) {
      editText.setText(BindingResolver.resolveTextSource(view.getContext(), textProperties.getText(), null));
    }

    // Read-only fields drop their input type and focusability, so no keyboard appears and the text
    // cannot be edited.
    if(!editable ) {
      editText.setInputType(InputType.TYPE_NULL);
      editText.setFocusable(false);
    }

    String hintColorKey = getHintColor();
    if(hintColorKey != null) {
      editText.setHintTextColor(theme.getColor(hintColorKey));
    }

    // This runs last because setInputType can switch the edit text to single-line. Setting it here
    // keeps the field multi-line after the read-only branch.
    editText.setSingleLine(false);
  }
  
  @Override
  public void applyTheme(View view, Theme theme) {
    super.applyTheme(view, theme);
    // Font and color come from the TextComponent's keys, not from this config's theme object.
    TextView textView = ((ScrollableEditor)view).getEditText();
    theme.applyFont(textView, textProperties.getFontKey());
    textView.setTextColor(theme.getColor(textProperties.getColorKey()));
  }

}
