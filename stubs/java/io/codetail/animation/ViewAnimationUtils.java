// Stand-in for io.codetail.animation.ViewAnimationUtils (the CircularReveal library), which no
// package registry serves. Hands on to the framework's android.view.ViewAnimationUtils.
package io.codetail.animation;

import android.os.Build;
import android.view.View;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    /** Below Lollipop the framework has no circular reveal; the change then happens at once. */
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY,
                                                       float startRadius, float endRadius) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return new SupportAnimator(null);
        return new SupportAnimator(android.view.ViewAnimationUtils.createCircularReveal(
                view, centerX, centerY, startRadius, endRadius));
    }
}
