package app.util;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps views clear of the system top inset.
 */
public abstract class DisplayUtils {

    private static final Map appliedInsets = new WeakHashMap();

    /**
     * Adds the inset to the view's own top padding. Calling it again replaces the inset applied
     * before, so repeated calls don't add up.
     */
    public static void applyTopInset(View view, int inset) {
        if (view == null) {
            return;
        }
        Integer applied = (Integer) appliedInsets.get(view);
        int top = view.getPaddingTop() - (applied != null ? applied : 0) + inset;
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
        appliedInsets.put(view, inset);
    }
}
