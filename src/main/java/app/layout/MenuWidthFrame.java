/*
 * A FrameLayout that stores the menu width set through MenuHost and can add a menu icon tinted
 * with a theme color.
 */
package app.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.core.DrawableIds;
import app.core.Theme;

import org.json.JSONObject;

public abstract class MenuWidthFrame extends FrameLayout implements MenuHost {
    private int menuWidth;

    public MenuWidthFrame(Context context) {
        super(context);
    }

    /**
     * The color name is "tint" when no theming object is given or it has no "color" entry.
     */
    private String getColor(JSONObject theming) {
        return theming != null ? theming.optString("color", "tint") : "tint";
    }

    public void applyMenuIcon(Theme theme, JSONObject theming) {
        ImageView menuIcon = new ImageView(this.getContext());

        Drawable drawable = VectorDrawableCompat.create(this.getResources(), DrawableIds.menuIcon, null);
        // If the vector drawable can not be created, the icon view is still added, just empty.
        if(drawable != null) {
            // The drawable is mutated before tinting so the tint applies to this copy rather than
            // to state shared with other uses of the resource.
            Drawable wrappedDrawable = DrawableCompat.wrap(drawable.mutate());

            DrawableCompat.setTint(wrappedDrawable, theme.getColor(this.getColor(theming)));
            menuIcon.setImageDrawable(wrappedDrawable);
        }

        this.addView(menuIcon);
    }

    @Override
    public int getMenuWidth() {
        return this.menuWidth;
    }

    @Override
    public void setMenuWidth(int menuWidth) {
        this.menuWidth = menuWidth;
    }

}
