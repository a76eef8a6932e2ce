// Stand-in for com.getkeepsafe.taptargetview (TapTargetView); not the library's code. The served
// 1.13.x needs androidx at run time, which this support-library app cannot carry.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A one-time help overlay: dims the window, leaves a circle clear around the target view and
 * shows a title and description next to it. A tap on the target calls
 * Listener.onTargetClick, a tap elsewhere Listener.onTargetCancel; both dismiss by default.
 */
public class TapTargetView extends View {
    private final TapTarget target;
    private final Listener listener;
    private final ViewGroup parent;
    private final Paint dim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint descPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];
    private float cx, cy, radius;
    private boolean dismissed;

    TapTargetView(Context context, ViewGroup parent, TapTarget target, Listener listener) {
        super(context);
        this.parent = parent;
        this.target = target;
        this.listener = listener == null ? new Listener() : listener;
        float density = context.getResources().getDisplayMetrics().density;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        dim.setColor(Color.argb(220, 33, 33, 33));
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(20 * density);
        titlePaint.setFakeBoldText(true);
        descPaint.setColor(Color.WHITE);
        descPaint.setTextSize(16 * density);
    }

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TapTargetView view = new TapTargetView(activity, decor, target, listener);
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** Removes the overlay; tappedTarget tells the listener whether the user tapped the target. */
    public void dismiss(boolean tappedTarget) {
        if (dismissed) return;
        dismissed = true;
        // The overlay is taken off at once; the library plays a dismiss animation before removing
        // its view.
        parent.removeView(this);
        listener.onTargetDismissed(this, tappedTarget);
    }

    private void locateTarget() {
        int[] self = new int[2];
        getLocationOnScreen(self);
        target.view.getLocationOnScreen(location);
        cx = location[0] - self[0] + target.view.getWidth() / 2f;
        cy = location[1] - self[1] + target.view.getHeight() / 2f;
        // The clear circle's radius here is three quarters of the target view's larger side, where
        // the library takes the TapTarget's target radius.
        radius = Math.max(target.view.getWidth(), target.view.getHeight()) * 0.75f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        locateTarget();
        canvas.drawRect(0, 0, getWidth(), getHeight(), dim);
        canvas.drawCircle(cx, cy, radius, clear);
        int margin = (int) (24 * getResources().getDisplayMetrics().density);
        int width = Math.max(1, getWidth() - 2 * margin);
        StaticLayout title = new StaticLayout(target.title == null ? "" : target.title, titlePaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        StaticLayout desc = new StaticLayout(target.description == null ? "" : target.description, descPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        float textHeight = title.getHeight() + margin / 2f + desc.getHeight();
        // The text goes below the target when it is in the upper half, otherwise above it.
        float top = cy < getHeight() / 2f ? cy + radius + margin : cy - radius - margin - textHeight;
        canvas.save();
        canvas.translate(margin, top);
        title.draw(canvas);
        canvas.translate(0, title.getHeight() + margin / 2f);
        desc.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - cx, dy = event.getY() - cy;
            // Every tap off the target circle cancels here; the library first passes taps on its
            // outer circle to onOuterCircleClick, which this stub's Listener does not have.
            if (dx * dx + dy * dy <= radius * radius)
                listener.onTargetClick(this);
            else
                listener.onTargetCancel(this);
        }
        return true;
    }

    public static class Listener {
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }

        public void onTargetCancel(TapTargetView view) {
            view.dismiss(false);
        }

        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
        }
    }
}
