/*
 * Declares one lookup that returns a Drawable for an index at a requested width and height.
 */
package app.ui2;

import android.graphics.drawable.Drawable;

/**
 * Provides drawables.
 */
public interface DrawableProvider {
    Drawable getDrawable(int index, int width, int height);
}
