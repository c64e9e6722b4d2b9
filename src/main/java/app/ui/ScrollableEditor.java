/*
 * Nested scroll container that wraps one full-width edit text, so long text scrolls inside the
 * container while taps still reach the editor. A gesture detector sees every touch the container
 * receives and replays down, single-tap-up and long-press events to the edit text. Touches the
 * detector does not consume fall through to the scroll view.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.widget.NestedScrollView;

public abstract class ScrollableEditor extends NestedScrollView {
  private final AppCompatEditText editText;
  private GestureDetectorCompat gestureDetector;
  
  public ScrollableEditor(Context context) {
    this(context, null);
  }
  
  public ScrollableEditor(Context context, AttributeSet attrs) {
    super(context, attrs);
    editText = new AppCompatEditText(context);
    // Wrap-content height lets the edit text grow taller than the container, which gives the
    // scroll view something to scroll. The padding is zeroed so the edit text sits flush.
    editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    editText.setPadding(0, 0, 0, 0);
    addView(editText);
    gestureDetector = new GestureDetectorCompat(context, new GestureListener());
  }
  
  // Forwards taps and long presses to the edit text
  private class GestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
      editText.onTouchEvent(e);
      return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
      editText.onTouchEvent(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      editText.onTouchEvent(e);
      return true;
    }
    
  }
  
  public AppCompatEditText getEditText() {
    return editText;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The scroll view's own handler runs only when the detector reports the event as unhandled.
    return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
  }
  
}
