/*
 * Creates margin-capable layout params for one child view from settings read beforehand.
 */
package app.layout;

import android.content.Context;
import android.view.ViewGroup;

public interface MarginLayoutFactory {

    ViewGroup.MarginLayoutParams createLayoutParams(Context context);

}
