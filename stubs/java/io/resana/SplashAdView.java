// Stand-in for the Resana ad SDK's io.resana.SplashAdView, which no package registry serves.
// Shows no ad: the view stays GONE and setup reports a failure to the delegate.
package io.resana;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SplashAdView extends FrameLayout {

    public interface Delegate {
        void onFinish();

        void onFailure(String message);

        void closeVideo();
    }

    public SplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setup(Context context, Resana resana, Delegate delegate) {
        delegate.onFailure(resana == null || resana.isReleased() ? "Resana is released" : "No ad available");
    }
}
