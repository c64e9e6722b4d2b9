/*
 * Tracks the soft keyboard by comparing the window's visible frame height with the root view
 * height on each global layout pass. It tells a listener whether the keyboard is shown. It then
 * resizes the activity's content view to the visible height plus the top inset. attach must be
 * called after the content view is set, since the constructor takes the first child of the content
 * frame.
 */
package se.lanteno.taltetro;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import app.core.SystemInsets;
import app.core.ViewUtils;

public class KeyboardLayoutHelper {

    @SuppressWarnings("UnusedDeclaration")
    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }


    private final FrameLayout contentFrame;
    private View contentView;
    private FrameLayout.LayoutParams layoutParams;
    private int lastVisibleHeight;

    private KeyboardVisibilityListener listener;

    private KeyboardLayoutHelper(Activity activity, KeyboardVisibilityListener listener) {
        // Field initializers run before the constructor body, so this value always replaces the
        // 150 default.
        keyboardThreshold = ViewUtils.dpToPxRounded(activity, 220);

        contentFrame = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = contentFrame.getChildAt(0);

        // The listener holds this helper, so the helper stays alive as long as the view tree keeps
        // the listener.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                notifyLayoutChanged(KeyboardLayoutHelper.this);
            } } );

        layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        this.listener = listener;
    }


    private float keyboardThreshold = 150; // Threshold for minimal keyboard height


    static void notifyLayoutChanged(KeyboardLayoutHelper clazz) {
        clazz.updateLayout();
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void attach(Activity activity, KeyboardVisibilityListener listener) {
        new KeyboardLayoutHelper(activity, listener);
    }

    private int getVisibleFrameHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    /**
     * Do the layout change.
     * Called when something has changed in contentView tree.
     */
    private void updateLayout() {
        int visibleHeight = getVisibleFrameHeight();
        // lastVisibleHeight starts at 0, so the first layout pass with a non-zero frame always
        // runs the update.
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDelta = rootViewHeight - visibleHeight;

            if (listener != null) {
                // For example a 2000 px root with 1200 px visible gives a delta of 800, which with
                // a threshold of 440 px counts as keyboard shown.
                if (heightDelta > keyboardThreshold) {
                    listener.onKeyboardVisibilityChanged(true);
                } else {
                    listener.onKeyboardVisibilityChanged(false);
                }
            }

            // This equals the visible height plus the top inset, for example 1200 plus the inset
            // in the case above.
            layoutParams.height = rootViewHeight - heightDelta + SystemInsets.getTopInset();

            contentFrame.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }
}
