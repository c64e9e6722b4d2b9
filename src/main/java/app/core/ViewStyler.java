/*
 * Applies Theme entries to Android views. Instance methods look up a child of one root view by id
 * and set its image, text color and font, or tint a switch, while static helpers build gradient or
 * stroked backgrounds and list dividers. Colors come from Theme.getColor, so missing keys fall
 * back to its default color rather than failing.
 */
package app.core;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.IOException;

import androidx.core.graphics.ColorUtils;

public class ViewStyler {
	
	private static final String LOG_TAG = "n1";
	private final Context context;
	private final Theme theme;
	private final View view;
	
	public ViewStyler(final Context context, final Theme theme, final View view) {
		this.context = context;
		this.theme = theme;
		this.view = view;
	}
	
	/**
	 * normalColors[0] is read for the pressed stroke, so an empty array throws. The pressed state
	 * is added before WILD_CARD because StateListDrawable uses the first match.
	 */
	public static Drawable createGradientBackground( GradientDrawable.Orientation orientation, int[] normalColors, int[] pressedColors, float roundCorner ) {
        GradientDrawable nonSelectedDrawable = new GradientDrawable(orientation, normalColors);
        nonSelectedDrawable.setCornerRadius(roundCorner);
        GradientDrawable selectedDrawable = new GradientDrawable(orientation, pressedColors);
        selectedDrawable.setCornerRadius(roundCorner);
        selectedDrawable.setStroke(1, normalColors[0]);
        StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, selectedDrawable);
		drawable.addState(StateSet.WILD_CARD, nonSelectedDrawable);
        return drawable;
    }
	
	public static Drawable createStrokedBackground( Context context, int fillColor, int strokeColor, float roundCorner ) {
        // Passing the fill color twice gives a solid fill that still supports a 1-pixel stroke and
        // rounded corners.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { fillColor, fillColor });
        drawable.setCornerRadius(roundCorner);
        drawable.setStroke(1, strokeColor);
        return drawable;
    }
	
	public static void applyListDivider(Context context, Theme theme, ListView list) {
	    int tableSepColor = theme.getColor("tableSeparator");
	    // Only a color that resolves to 0, such as "00000000", removes the divider; a missing
	    // "tableSeparator" key yields DEFAULT_COLOR, not 0. The divider is 1 dp rounded to pixels.
	    if(tableSepColor != 0){
	        list.setDivider(new ColorDrawable(tableSepColor));
	        list.setDividerHeight(ViewUtils.dpToPxRounded(context, 1));
	    }else{
	        list.setDivider(null);
	        list.setDividerHeight(0);
	    }
	}
	
	public void setImage(int resourceId, String key) {
		View v = view.findViewById(resourceId);
		
	    // Ids that are missing or not an ImageView are ignored.
	    if(v == null || !(v instanceof ImageView)){
	        return;
	    }
	    
	    ImageView imageView = (ImageView)v;
	    
	    try {
			// A null drawable from the theme clears the image.
			imageView.setImageDrawable(theme.getImageDrawable(context, key));
		} catch (IOException e) {
			Log.e(LOG_TAG, "Could not load image for key: " + key, e);
		}
	}
	

	public void tintSwitch(SwitchCompat switcher, String tint)
    {
        // Checked thumb is opaque; tracks use about 0.38 (unchecked) and 0.50 (checked) opacity

        final int uncheckedColor = theme.getColor("switch");
        // Uses the "switch" color when tint is missing, empty or unparsable; a tint entry that is
        // an image path gives DEFAULT_COLOR.
        final int checkedColor = theme.getColorOr(tint, uncheckedColor);

        // The first state row, with a negated state_checked, matches unchecked and the second
        // matches checked. The unchecked thumb uses a fixed color resource, the checked thumb is
        // checkedColor at full alpha, and the unchecked track is black.
        final ColorStateList thumb = new ColorStateList(new int[][]{{-android.R.attr.state_checked}, {android.R.attr.state_checked}}, new int[]{ContextCompat.getColor(context, ResIdsB.resId), ColorUtils.setAlphaComponent(checkedColor, 255)});
        final ColorStateList track = new ColorStateList(new int[][]{{-android.R.attr.state_checked}, {android.R.attr.state_checked}}, new int[]{ColorUtils.setAlphaComponent(Color.BLACK, 97), ColorUtils.setAlphaComponent(checkedColor, 128)});

        DrawableCompat.setTintList(DrawableCompat.wrap(switcher.getThumbDrawable()), thumb);
        DrawableCompat.setTintList(DrawableCompat.wrap(switcher.getTrackDrawable()), track);
    }
	
	public void setTextStyle(int resourceId, String key) {
		View v = view.findViewById(resourceId);
		
	    if(v == null || !(v instanceof TextView)){
	        return;
	    }
	    
	    TextView tv = (TextView)v;
	    // One key drives both: e.g. "title" sets the color from colors and the style from fonts.
	    tv.setTextColor(theme.getColor(key));
	    theme.applyFont(tv, key);
	}
}
