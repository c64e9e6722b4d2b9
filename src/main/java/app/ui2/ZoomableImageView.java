/*
 * Image view that fits its drawable into the view, then lets the user pinch to zoom between 1x and
 * a maximum (3x by default) and drag to pan. The touch listener, the ScaleListener and onMeasure
 * all work on one shared Matrix. onMeasure sets the fitting scale and centring offset, a pinch
 * scales the matrix and a drag translates it, and after each change fixTranslation holds the image
 * against the view edges. fitWidth and fitHeight record the fitted image size, so fitted size
 * times zoom gives the displayed size that clampDelta and computeOverflow compare with the view.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public abstract class ZoomableImageView extends androidx.appcompat.widget.AppCompatImageView {

    Context context;
    Matrix matrix;
    PointF lastPoint;
    PointF downPoint;
    float[] matrixValues;
    /**
     * 0 when idle, 1 while one finger drags, 2 once a pinch has begun; moves pan only in mode 1.
     */
    int touchMode;
    float minZoom;
    float maxZoom;
    float zoom;
    ScaleGestureDetector scaleDetector;
    /**
     * Last non-zero measured size, kept so the fit is redone only when the view size changes.
     */
    int prevWidth;
    int prevHeight;
    int viewWidth;
    int viewHeight;
    /**
     * Image size at zoom 1 after fitting; the displayed size is this times zoom.
     */
    protected float fitWidth;
    protected float fitHeight;

    public ZoomableImageView(Context context) {
        super(context);
        this.touchMode = 0;
        this.lastPoint = new PointF();
        this.downPoint = new PointF();
        this.minZoom = 1.0F;
        this.maxZoom = 3.0F;
        this.zoom = 1.0F;
        this.init(context);
    }

    private void init(Context context) {
        super.setClickable(true);
        this.context = context;
        this.scaleDetector = new ScaleGestureDetector(context, new ZoomableImageView.ScaleListener());
        this.matrix = new Matrix();
        this.matrixValues = new float[9];
        this.setImageMatrix(this.matrix);
        this.setScaleType(ImageView.ScaleType.MATRIX);
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The scale detector sees every event first, so a pinch sets touchMode to 2 before
                // the move handling below runs.
                ZoomableImageView.this.scaleDetector.onTouchEvent(motionEvent);
                PointF point = new PointF(motionEvent.getX(), motionEvent.getY());
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ZoomableImageView.this.lastPoint.set(point);
                        ZoomableImageView.this.downPoint.set(ZoomableImageView.this.lastPoint);
                        ZoomableImageView.this.touchMode = 1;
                        break;
                    case MotionEvent.ACTION_UP:
                        ZoomableImageView.this.touchMode = 0;
                        int distanceX = (int) Math.abs(point.x - ZoomableImageView.this.downPoint.x);
                        int distanceY = (int) Math.abs(point.y - ZoomableImageView.this.downPoint.y);
                        // A release less than 3 pixels from the press point on both axes counts as
                        // a tap.
                        if (distanceX < 3 && distanceY < 3) {
                            ZoomableImageView.this.performClick();
                        }
                        break;
                    // Panning stops here and resumes only after a new ACTION_DOWN sets mode 1.
                    case MotionEvent.ACTION_POINTER_UP:
                        ZoomableImageView.this.touchMode = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (ZoomableImageView.this.touchMode == 1) {
                            float dx = point.x - ZoomableImageView.this.lastPoint.x;
                            float dy = point.y - ZoomableImageView.this.lastPoint.y;
                            // The delta is measured from the previous move event, and lastPoint is
                            // updated afterwards so the next move starts from the new position.
                            float moveX = ZoomableImageView.this.clampDelta(dx, (float) ZoomableImageView.this.viewWidth,
                                    ZoomableImageView.this.fitWidth * ZoomableImageView.this.zoom);
                            float moveY = ZoomableImageView.this.clampDelta(dy, (float) ZoomableImageView.this.viewHeight,
                                    ZoomableImageView.this.fitHeight * ZoomableImageView.this.zoom);
                            ZoomableImageView.this.matrix.postTranslate(moveX,
                                    moveY);
                            ZoomableImageView.this.fixTranslation();
                            ZoomableImageView.this.lastPoint.set(point.x,
                                    point.y);
                        }
                        break;
                }
                // The matrix is reapplied and the view redrawn after every event, whether or not
                // anything changed.
                ZoomableImageView.this.setImageMatrix(ZoomableImageView.this.matrix);
                ZoomableImageView.this.invalidate();
                return true;
            }
        });
    }

    /**
     * Pulls the translation back into the allowed range. Matrix.MTRANS_X and MTRANS_Y hold the x and y
     * translation of the 3x3 matrix.
     */
    void fixTranslation() {
        this.matrix.getValues(this.matrixValues);
        float translateX = this.matrixValues[Matrix.MTRANS_X];
        float translateY = this.matrixValues[Matrix.MTRANS_Y];
        float fixX = this.computeOverflow(translateX, (float) this.viewWidth,
                this.fitWidth * this.zoom);
        float fixY = this.computeOverflow(translateY, (float) this.viewHeight, this.fitHeight * this.zoom);
        if (fixX != 0.0F || fixY != 0.0F) {
            this.matrix.postTranslate(fixX, fixY);
        }

    }

    // no panning along an axis where the content fits into the view
    float clampDelta(float delta, float viewSize, float contentSize) {
        return contentSize <= viewSize ? 0.0F : delta;
    }

    /**
     * Returns the shift needed to bring the translation back into range. With view 1000 and
     * content 1600 the range is -600 to 0, so a translation of 50 gives -50 and -700 gives 100.
     * Content smaller than the view must stay inside it; content 800 allows 0 to 200.
     */
    float computeOverflow(float translation, float viewSize, float contentSize) {
        float minTranslation;
        float maxTranslation;
        if (contentSize <= viewSize) {
            maxTranslation = viewSize - contentSize;
            minTranslation = 0.0F;
        } else {
            maxTranslation = 0.0F;
            minTranslation = viewSize - contentSize;
        }

        contentSize = 0.0F;
        if (translation < minTranslation) {
            contentSize = -translation + minTranslation;
        } else if (translation > maxTranslation) {
            contentSize = -translation + maxTranslation;
        }

        return contentSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = this.getMeasuredWidth();
        this.viewHeight = this.getMeasuredHeight();
        if (this.prevWidth != this.viewWidth || this.prevHeight != this.viewHeight) {
            // A zero size is skipped and the previous size kept, so a later real size still counts
            // as a change.
            if (this.viewWidth != 0 && this.viewHeight != 0) {
                this.prevHeight = this.viewHeight;
                this.prevWidth = this.viewWidth;
                // The fit is computed only at zoom 1; at other zooms the matrix is kept and only
                // pulled back into range.
                if (this.zoom == 1.0F) {
                    Drawable drawable = this.getDrawable();
                    if (drawable == null || drawable.getIntrinsicWidth() == 0
                            || drawable.getIntrinsicHeight() == 0) {
                        // Resetting prevWidth makes the next measure try again once a drawable
                        // with a size is set.
                        this.prevWidth = 0;
                        return;
                    }

                    int intrinsicWidth = drawable.getIntrinsicWidth();
                    int intrinsicHeight = drawable.getIntrinsicHeight();
                    // scale the image to fit and center it
                    float scale = Math.min((float) this.viewWidth / (float) intrinsicWidth,
                            (float) this.viewHeight / (float) intrinsicHeight);
                    this.matrix.setScale(scale, scale);
                    float offsetY = (float) this.viewHeight - (float) intrinsicHeight * scale;
                    float offsetX = (float) this.viewWidth - scale * (float) intrinsicWidth;
                    offsetY /= 2.0F;
                    offsetX /= 2.0F;
                    this.matrix.postTranslate(offsetX, offsetY);
                    this.fitWidth = (float) this.viewWidth - 2.0F * offsetX;
                    this.fitHeight = (float) this.viewHeight - 2.0F * offsetY;
                    this.setImageMatrix(this.matrix);
                }

                this.fixTranslation();
            }
        }
    }

    /**
     * Sets the upper zoom bound used by the next pinch; the current zoom is not adjusted.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    private class ScaleListener extends android.view.ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            ZoomableImageView.this.touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            float scaleFactor = scaleGestureDetector.getScaleFactor();
            float previousZoom = ZoomableImageView.this.zoom;
            ZoomableImageView.this.zoom *= scaleFactor;
            // Zoom is clamped and the factor recomputed so the matrix scale matches it. Zoom 2.8
            // with factor 1.2 would give 3.36, so zoom becomes 3 and the factor 3 / 2.8.
            if (ZoomableImageView.this.zoom > ZoomableImageView.this.maxZoom) {
                ZoomableImageView.this.zoom = ZoomableImageView.this.maxZoom;
                scaleFactor = ZoomableImageView.this.maxZoom / previousZoom;
            } else if (ZoomableImageView.this.zoom < ZoomableImageView.this.minZoom) {
                ZoomableImageView.this.zoom = ZoomableImageView.this.minZoom;
                scaleFactor = ZoomableImageView.this.minZoom / previousZoom;
            }

            // While either axis of the image still fits in the view, scaling pivots on the view
            // centre; once both overflow, it pivots on the gesture focus.
            if (ZoomableImageView.this.fitWidth * ZoomableImageView.this
                    .zoom <= (float) ZoomableImageView.this.viewWidth
                    || ZoomableImageView.this.fitHeight * ZoomableImageView.this.zoom <= (float) ZoomableImageView.this.viewHeight) {
                ZoomableImageView.this.matrix.postScale(scaleFactor,
                        scaleFactor,
                        (float) (ZoomableImageView.this.viewWidth / 2),
                        (float) (ZoomableImageView.this.viewHeight / 2));
            } else {
                ZoomableImageView.this.matrix.postScale(scaleFactor,
                        scaleFactor,
                        scaleGestureDetector.getFocusX(),
                        scaleGestureDetector.getFocusY());
            }

            ZoomableImageView.this.fixTranslation();
            return true;
        }
    }
}
