/*
 * Keeps one Matrix that maps the picture onto the view. fit resets the matrix to a centred fit of
 * the whole picture whenever the picture or the view size changes. The scale gesture multiplies it
 * around the fingers' focus, and one-finger drags translate it. After each step, keepInside shifts
 * the picture so it stays centred on an axis where it is smaller than the view and leaves no gap
 * on an axis where it is larger.
 */
package ir.melvono.baham.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView the user can zoom with two fingers (1x to 4x) and pan with one. A new picture
 * starts fitted to the view.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final PointF last = new PointF();
    /**
     * The zoom relative to the fitted size: 1 means fitted, and onScale keeps it within 1 to
     * MAX_SCALE.
     */
    private float scale = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // For example, at scale 3.5 a pinch factor of 1.5 would reach 5.25, so the target
                // is 4. The applied factor becomes 4 / 3.5 ≈ 1.14, which keeps the matrix and the
                // scale field in step.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                scale = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Centres the picture at the largest size that fits the view. */
    private void fit() {
        Drawable d = getDrawable();
        // matrix is null only while the superclass constructor runs, before this class's fields
        // are initialised. An unlaid view or a drawable without an intrinsic size leaves the
        // matrix as it is; onSizeChanged calls fit again once the view has a size.
        if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                // While zoomed in, the parent is asked not to intercept, so a drag pans the
                // picture. At the fitted size the parent may still take the gesture.
                getParent().requestDisallowInterceptTouchEvent(scale > 1f);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && scale > 1f) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInside();
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, last moves to a remaining finger: index 1 if finger 0
                // lifted, otherwise index 0. This keeps the next move from jumping by the distance
                // between the fingers.
                int up = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(up), event.getY(up));
                break;
        }
        // Every event is consumed, so the view receives the rest of each gesture.
        return true;
    }

    /** Moves the picture back so no empty gap shows at an edge it covers. */
    private void keepInside() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(r);
            // For example, in a 1000-wide view a picture mapped to 200..900 is narrower, so fix
            // returns (1000 - 700) / 2 - 200 = -50, which centres it at 150..850. One mapped to
            // 100..1600 is wider with a gap of 100 at the left, so it returns -100.
            float dx = fix(r.left, r.right, getWidth());
            float dy = fix(r.top, r.bottom, getHeight());
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    private static float fix(float start, float end, float size) {
        if (end - start <= size) return (size - (end - start)) / 2f - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
