/*
 * Draws outlined text by painting the text twice: first the normal fill, then a stroke in a second
 * colour on top. The stroke settings come either from XML attributes read in init or from
 * setStroke. No outline is drawn until a stroke colour has been set.
 */
package ir.melvono.baham.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import ir.melvono.baham.R;

public class BoldTextView extends AppCompatTextView {
    private float strokeWidth;
    /**
     * Null means no stroke has been set, and onDraw skips the outline pass.
     */
    private Integer strokeColor;
    private Paint.Join strokeJoin;
    private float strokeMiter;

    public BoldTextView(Context context) {
        super(context);
        init(null);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.BoldTextView);
            // Attribute indices within R.styleable.BoldTextView
            if (a.hasValue(1)) {
                // Pixel sizes come back as ints and are widened to float. The defaults are a 1 px
                // width and a miter of 10.
                float strokeWidth = a.getDimensionPixelSize(
                        4, 1);
                int strokeColor = a.getColor(
                        1, Color.BLACK);
                float strokeMiter = a.getDimensionPixelSize(
                        3, 10);
                Paint.Join strokeJoin = null;

                // Maps the stored integer to a join: 0 is MITER, 1 is BEVEL and 2 is ROUND.
                switch (a.getInt(2, 0)) {
                    case 0:
                        strokeJoin = Paint.Join.MITER;
                        break;
                    case 1:
                        strokeJoin = Paint.Join.BEVEL;
                        break;
                    case 2:
                        strokeJoin = Paint.Join.ROUND;
                        break;
                }

                setStroke(strokeWidth, strokeColor, strokeJoin, strokeMiter);
            }
            // The TypedArray is recycled whether or not a stroke was read.
            a.recycle();
        }
    }

    public void setStroke(float width, int color, Paint.Join join, float miter) {
        strokeWidth = width;
        strokeColor = color;
        strokeJoin = join;
        strokeMiter = miter;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The first pass paints the filled text in the current colour. The outline is then drawn
        // over it.
        super.onDraw(canvas);
        int currentTextColor = getCurrentTextColor();
        if (strokeColor != null) {
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(strokeJoin);
            paint.setStrokeMiter(strokeMiter);
            // The stroke colour goes in through setTextColor, so the second super.onDraw paints
            // the outline in that colour.
            setTextColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
            // Restores the fill style and the saved text colour so that the next draw starts from
            // the normal state.
            paint.setStyle(Paint.Style.FILL);
            setTextColor(currentTextColor);
        }
    }
}
