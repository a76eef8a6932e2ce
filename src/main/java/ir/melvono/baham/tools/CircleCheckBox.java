/*
 * Draws an outlined or a filled circle from one boolean field. A click runs toggle, which flips
 * the state through setChecked and then reports the old state to the listener. setChecked itself
 * only stores the value and repaints, so code that calls it directly never triggers the callback.
 * The sizes of the circle and the tick follow the view's padded content area at each draw.
 */
package ir.melvono.baham.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import ir.melvono.baham.R;

/**
 * A round check box: an outlined circle, filled with a tick while checked. A tap toggles it and
 * tells the listener the state the box had before the tap (MediaSelectorActivity stores the
 * opposite of that value as the new selection).
 */
public class CircleCheckBox extends View {
    /**
     * Drawn state; it changes only through setChecked, called either directly or from toggle.
     */
    private boolean checked;
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();

    public CircleCheckBox(Context context) {
        this(context, null);
    }

    public CircleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> toggle());
    }

    private void toggle() {
        // The old value is captured before setChecked flips the field, so the listener gets the
        // state from before the tap: tapping an unchecked box passes false.
        boolean before = checked;
        setChecked(!checked);
        if (listener != null)
            listener.onCheckedChanged(before);
    }

    public boolean isChecked() {
        return checked;
    }

    /** Sets the state without calling the listener. */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle fits the smaller side of the padded area; a view with no room left draws
        // nothing.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The stroke is a twelfth of the side and the radius leaves room for it, e.g. a 48 px side
        // gives a 4 px stroke and a 20 px radius.
        float stroke = size / 12f;
        float r = size / 2f - stroke;
        paint.setStrokeWidth(stroke);
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.colorAccent));
            canvas.drawCircle(cx, cy, r, paint);
            tick.reset();
            // Tick points are fractions of the radius from the centre, so the tick scales with the
            // circle.
            tick.moveTo(cx - r * 0.45f, cy);
            tick.lineTo(cx - r * 0.1f, cy + r * 0.35f);
            tick.lineTo(cx + r * 0.45f, cy - r * 0.3f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawPath(tick, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r, paint);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }
}
