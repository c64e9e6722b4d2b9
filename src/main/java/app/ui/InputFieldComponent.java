/*
 * Text component for single-line inputs. It maps the config's inputtype name to Android input type
 * flags, then adds the parent's text settings, a hint color, a read-only state and password
 * masking to an EditText. Config values are read once in the constructor, and every instance
 * shares the static table.
 */
package app.ui;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import app.core.Theme;

import org.json.JSONObject;

import app.input.InputUtils;

public class InputFieldComponent extends TextComponent {
  /**
   * Names not in this table are handled by apply, which falls back to plain text.
   */
  private static final Map inputTypes = new HashMap();
  private boolean editable;
  private String inputType;
  private final boolean secret;

  static {
    inputTypes.put("text", InputType.TYPE_CLASS_TEXT);
    inputTypes.put("email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    inputTypes.put("phone", InputType.TYPE_CLASS_PHONE);
    inputTypes.put("password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    inputTypes.put("pin", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    inputTypes.put("number", InputType.TYPE_CLASS_NUMBER);
    inputTypes.put("decimal", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
  }

  public InputFieldComponent(Context context, JSONObject config) {
    super(context, config);
    this.editable = config.optBoolean("editable", true);
    this.inputType = config.optString("inputtype", "text");
    this.secret = config.optBoolean("secret", false);
  }

  public String getHintColor() {
    JSONObject themeConfig = getTheme();
    if (themeConfig == null) {
      return null;
    }
    return themeConfig.optString("hintcolor", null);
  }

  @Override
  public void apply(View view, ViewGroup.LayoutParams lp, Theme theme) {
    if(!(view instanceof EditText)) {
      throw new RuntimeException("Trying to apply " + getClass().getSimpleName() + " to " + view);
    }
    EditText editText = ((EditText)view);
    // The input type is set before super.apply, so whatever the parent sets on the view comes
    // after it. Example: "pin" gives a numeric password keyboard, and an unknown name such as
    // "foo" gives TYPE_CLASS_TEXT.
    Integer inputTypeBit = (Integer)inputTypes.get(inputType);
    editText.setInputType(inputTypeBit != null ? inputTypeBit.intValue() : InputType.TYPE_CLASS_TEXT);

    super.apply(view, lp, theme);

    String hintColorKey = getHintColor();
    if(hintColorKey != null) {
      editText.setHintTextColor(theme.getColor(hintColorKey));
    }

    // Only the read-only case calls InputUtils; editable fields keep their default state.
    if(!editable) {
      InputUtils.setEditable((EditText)view, editable);
    }

    // The secret flag masks the text independently of the input type, so even a "number" field can
    // be masked.
    if(secret) {
      editText.setTransformationMethod(new PasswordTransformationMethod());
    }
  }

}
