/*
 * Shows its image clipped to a circle centred in the view, whose diameter is the view's shorter
 * side. Each draw rebuilds the one reused Path, and save and restore around the parent's drawing
 * keep the clip from reaching later drawing on the same canvas.
 */
package ir.melvono.baham.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that shows its picture cut to a circle (profile and group pictures).
 */
public class ImageViewRounded extends AppCompatImageView {
    private final Path clip = new Path();

    public ImageViewRounded(Context context) {
        super(context);
    }

    public ImageViewRounded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewRounded(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        clip.reset();
        // For example, a 200 by 100 view gets a circle of radius 50 at (100, 50), so the parts
        // left and right of it are cut off.
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
