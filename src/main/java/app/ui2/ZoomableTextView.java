package app.ui2;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.ui.BaseTextView;

public abstract class ZoomableTextView extends androidx.appcompat.widget.AppCompatTextView
        implements BaseTextView {

    ScaleGestureDetector detector;

    public ZoomableTextView(Context context) {
        super(context);
        initDetector(context);
    }

    private void initDetector(Context context) {
        detector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the scale detector first, and its result is ignored so the base
        // class still handles the same touch.
        detector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            float factor = detector.getScaleFactor(); //Zoomgrad te.x 1.2f
            float textSize = getTextSize(); //Pobierz text size dla tekstu gdzie wykryjesz zoom
            float newSize = factor * textSize; // 1.2f * 13 ~ 15

            // Clamping only acts in the pinch direction: growing caps at 65 px and shrinking
            // floors at 35 px, so a size outside that range is pulled back into it.
            if (factor > 1.0f && newSize > 65.0f) {
                newSize = 65.0f;
            } else if (factor < 1.0f && newSize < 35.0f) {
                newSize = 35.0f;
            }

            // getTextSize is in pixels, so the new size is set in pixels too and no
            // density conversion is needed.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);

            return true; //Indicate we handled the event
        }

    }
}
