/*
 * Draws a circular loading indicator meant to sit over an image while it downloads. A filled pie
 * slice grows clockwise from twelve o'clock in proportion to progress, and a thin ring outlines
 * it. When loadState is VIDEO and progress reaches 1, a right-pointing triangle is drawn in place
 * of the slice. In the default IMAGE state, reaching the end hides the view. setTargetView stacks
 * the indicator on top of another view, wrapping that view in a new FrameLayout when its parent is
 * not already one. The static loadimg connects Universal Image Loader's start, progress and finish
 * callbacks to an indicator.
 */
package ir.melvono.baham.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import ir.melvono.baham.R;

public class ImageLoadingView extends View {
    private final String tag = ImageLoadingView.class.getSimpleName();
    private Context context;

    private Paint insideCirclePaint;

    private Paint outsideCirclePaint;
    private float circleSize;
    private float ringWidth;

    /**
     * 0.083 is about one twelfth of the circle, roughly 30 degrees, so a small slice is visible
     * even before any bytes arrive.
     */
    private double progress = 0.083;

    /**
     * 1.在代码中实例化ImageLoadingView的时候就会调用此函数
     *
     * @param context
     */
    public ImageLoadingView(Context context) {
        this(context, null);
    }

    /**
     * 2.在Xml布局中使用ImageLoadingView的时候调用此函数
     *
     * @param context
     * @param attrs
     */
    public ImageLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Starts as ViewType.IMAGE (1). It is changed only by loadCompleted(int), and it decides
     * whether finishing hides the view or shows the triangle.
     */
    private int loadState = 1;

    public static class ViewType {
        public static final int VIDEO = 0;
        public static final int IMAGE = 1;
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // A view created from code with no FrameLayout params gets a centered 50dp square. This
        // keeps it centered when setTargetView adds it to a FrameLayout.
        if (attrs == null && !(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            setLayoutParams(new FrameLayout.LayoutParams(dpToPx(50), dpToPx(50), Gravity.CENTER));

        }
        insideCirclePaint = new Paint();
        insideCirclePaint.setAntiAlias(true);//抗锯齿
        insideCirclePaint.setColor(0xffffffff);

        outsideCirclePaint = new Paint();
        outsideCirclePaint.setAntiAlias(true);
        outsideCirclePaint.setStyle(Paint.Style.STROKE);
        outsideCirclePaint.setColor(0xffffffff);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // circleSize is the smaller side. For a 200x100 view it is 100, which gives ringWidth 6
        // and a ring stroke of 2.
        circleSize = getWidth() >= getHeight() ? getHeight() : getWidth();
        ringWidth = (float) (circleSize * 0.06);
        outsideCirclePaint.setStrokeWidth(ringWidth / 3);
        // The slice's bounds are the centered circle inset by ringWidth on every side. For a
        // 100x100 view that is 6..94 on both axes, leaving a gap inside the ring.
        RectF rectF = new RectF((float) (getWidth() / 2) - circleSize / 2 + ringWidth, (float) (getHeight() / 2) - circleSize / 2 + ringWidth, getWidth() / 2 + circleSize / 2 - ringWidth, getHeight() / 2 + circleSize / 2 - ringWidth);
        // Progress 0.25 sweeps 90 degrees, and the default 0.083 sweeps about 29.9.
        float angles = (float) (progress * 360);
        if (loadState == 0 && progress == 1) {
            Path path = new Path();
            // With circleSize 100 and center (c, c), the vertices are about (c-11.7, c+28.9),
            // (c+33.3, c) and (c-11.7, c-28.9).
            path.moveTo(getWidth() / 2 - circleSize * 0.7f / 6, (float) (getHeight() / 2 + circleSize * 1.732 / 6));
            path.lineTo(getWidth() / 2 + circleSize / 3, getHeight() / 2);
            path.lineTo(getWidth() / 2 - circleSize * 0.7f / 6, (float) (getHeight() / 2 - circleSize * 1.732 / 6));
            path.close();
            canvas.drawPath(path, insideCirclePaint);
        } else {
            // A start angle of -90 is twelve o'clock. useCenter true joins the arc to the center,
            // giving a filled wedge.
            canvas.drawArc(rectF, -90, angles, true, insideCirclePaint);
        }
        canvas.save();
        // The ring's radius is circleSize/2 - ringWidth/3; for circleSize 100 that is 50 - 2 = 48.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleSize / 2 - ringWidth / 3, outsideCirclePaint);
        canvas.restore();


    }

    /**
     * A value of 0 is raised to the 0.083 minimum. In the IMAGE state, a value below 0 or at or
     * above 1 hides the view and returns without storing it. In the VIDEO state the value is
     * stored as given and the view stays visible. For example, 1 shows the triangle.
     */
    public void setProgress(double p) {
        if (p == 0) {
            p = 0.083;
        } else if (p < 0 || p >= 1) {
            if (1 == loadState) {
                setVisibility(View.GONE);
                return;
            }
        }
        setVisibility(View.VISIBLE);
        this.progress = p;
        invalidate();
    }

    public void loadCompleted() {
        setVisibility(View.GONE);
    }

    /**
     * loadCompleted(ViewType.VIDEO) leaves the triangle on screen. loadCompleted(ViewType.IMAGE)
     * hides the view through setProgress.
     */
    public void loadCompleted(int type) {
        loadState = type;
        setProgress(1);
    }

    /**
     * Hides the view whatever loadState is; in the VIDEO state the stored progress becomes 1
     * before hiding.
     */
    public void loadFaild() {
        setProgress(1);
        setVisibility(View.GONE);

    }

    /**
     * The color change takes effect on the next draw, since nothing here calls invalidate.
     */
    public void setOutsideCircleColor(int color) {
        outsideCirclePaint.setColor(color);
    }

    public void setInsideCircleColor(int color) {
        insideCirclePaint.setColor(color);
    }

    public void setTargetView(View targetView) {
        // Detaches from any current parent first, so calling this again moves the indicator, and
        // passing null just removes it.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }

        if (targetView == null) {
            return;
        }
        // A FrameLayout parent can stack children, so the indicator is added last and drawn over
        // the target.
        if (targetView.getParent() instanceof FrameLayout) {
            ((FrameLayout) targetView.getParent()).addView(this);
        } else if (targetView.getParent() instanceof ViewGroup) {
            ViewGroup grandParent = (ViewGroup) targetView.getParent();
            // Any other ViewGroup gets the target replaced, at the same child index and with its
            // original layout params, by a new FrameLayout. The target fills that frame and the
            // indicator is added on top.
            int iw = grandParent.indexOfChild(targetView);
            grandParent.removeView(targetView);
            FrameLayout parent = new FrameLayout(getContext());
            ViewGroup.LayoutParams lp = targetView.getLayoutParams();
            parent.setLayoutParams(lp);
            targetView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            grandParent.addView(parent, iw, lp);
            parent.addView(targetView);
            parent.addView(this);
        } else if (targetView.getParent() == null) {

        } else {

        }
    }

    private int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 50dp at density
        // 1.5 gives (int)75.5 = 75.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Without a loadingView both listeners stay null, and the image still loads with the options
     * below.
     */
    public static void loadimg(String url, final ImageView imageView, final ImageLoadingView loadingView) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        SimpleImageLoadingListener imageLoadingListener = null;
        ImageLoadingProgressListener progressListener = null;
        if (loadingView != null) {
            imageLoadingListener = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // setProgress(0) shows the 0.083 minimum slice.
                    loadingView.setProgress(0);
                    loadingView.setVisibility(VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Failure and completion hide the indicator directly, bypassing setProgress,
                    // so loadState has no effect here.
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    loadingView.setVisibility(View.GONE);
                }
            };
            progressListener = new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    System.out.println((float) current * 1.0f / total);
                    // For example, 512 of 2048 bytes gives 0.25, a quarter circle. Reaching total
                    // gives 1, which hides an indicator in the IMAGE state.
                    loadingView.setProgress((float) current * 1.0f / total);


                }
            };
        }
        // One placeholder drawable serves while loading, for an empty URI and on failure. Results
        // are cached in memory and on disk, and EXIF orientation is applied.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.url)
                .showImageForEmptyUri(R.drawable.url)
                .showImageOnFail(R.drawable.url)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        imageLoader.displayImage(url, imageView, options, imageLoadingListener, progressListener);
    }


}
