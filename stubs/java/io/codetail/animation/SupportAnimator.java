// Stand-in for io.codetail.animation.SupportAnimator (the CircularReveal library), which no
// package registry serves. Wraps the framework Animator made by ViewAnimationUtils.
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class SupportAnimator {

    /** Gets told when the reveal has ended (also after a cancel). */
    public abstract static class SimpleAnimatorListener {
        public abstract void onAnimationEnd();
    }

    private final Animator animator;
    private SimpleAnimatorListener listener;

    /** @param animator the framework reveal, or null where there is none (ends at start) */
    SupportAnimator(Animator animator) {
        this.animator = animator;
    }

    public void addListener(SimpleAnimatorListener listener) {
        this.listener = listener;
        if (animator != null)
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd();
                }
            });
    }

    public void start() {
        if (animator != null)
            animator.start();
        else if (listener != null)
            listener.onAnimationEnd();
    }
}
