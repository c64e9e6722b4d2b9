/*
 * Wraps the touch handling of LinkMovementMethod so that an exception raised while handling a
 * touched link is logged and swallowed instead of propagated. A shared instance is available
 * through getInstance.
 */
package webbridge;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Safer default variant of {@link android.text.method.LinkMovementMethod}
 *
 * <ul>
 *   <li>Ignores exceptions thrown while handling a touched link instead of crashing the app</li>
 * </ul>
 *
 */

public class SafeLinkMovementMethod extends LinkMovementMethod {

    private static volatile SafeLinkMovementMethod instance;

    /**
     * Uses double-checked locking on the class with a volatile field; the public constructor still
     * allows extra instances.
     */
    public static SafeLinkMovementMethod getInstance() {
        if (instance == null) {
            synchronized(SafeLinkMovementMethod.class) {
                if (instance == null) {
                    instance = new SafeLinkMovementMethod();
                }
            }
        }
        return instance;
    }

    public SafeLinkMovementMethod() {
        super();
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (Exception e) {
            Log.w(SafeLinkMovementMethod.class.getName(), "Ignored unknown link: " + buffer);
            // Returning true marks the touch as consumed, so nothing else handles the failed
            // event.
            return true;
        }
    }
}
