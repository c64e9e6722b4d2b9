package widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A tab button that shows an icon instead of text, at full opacity only while checked.
 */
public class IconRadioButton extends AppCompatRadioButton {

    private Drawable icon;

    public IconRadioButton(Context context) {
        super(context);
    }

    public void setIconDrawable(Drawable icon) {
        this.icon = icon;
        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (icon != null) {
            icon.setAlpha(isChecked() ? 255 : 128);
        }
    }
}
