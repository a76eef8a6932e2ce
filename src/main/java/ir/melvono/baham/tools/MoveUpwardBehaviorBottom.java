/*
 * A CoordinatorLayout behavior that slides its view down by the view's own height when vertical
 * nested scrolling moves content up and slides it back when scrolling reverses. It also snaps the
 * view back into place when a Snackbar it depends on is removed. The visible flag is shared by
 * these paths so each direction's animation starts only from the opposite state.
 */
package ir.melvono.baham.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class MoveUpwardBehaviorBottom extends CoordinatorLayout.Behavior<View> {

    /**
     * Set false only when the hide animation ends and true as soon as the show animation starts,
     * so scroll events while a hide is still running can start it again.
     */
    boolean visible = true;

    public MoveUpwardBehaviorBottom() {
    }

    public MoveUpwardBehaviorBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // View.animate() exists only from API 12, so on older devices the view never moves.
        if (Build.VERSION.SDK_INT >= 12) {
            // A positive dyConsumed means content was scrolled up; the 5-pixel threshold ignores
            // small jitters, so dy 3 does nothing and dy 12 hides the view.
            if (dyConsumed > 5 && visible) {
                child.animate().translationY(child.getHeight()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        visible = false;
                    }
                });
            } else if (dyConsumed < -5 && !visible) {
                child.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        visible = true;
                    }
                });
            }
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // 1. We will handle an event if a SnackBar has being posted
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        super.onDependentViewRemoved(parent, child, dependency);
        // 2. if the snack bar has being dismiss we bring back the view in the dock
        if (Build.VERSION.SDK_INT >= 12) {
            // Jumps back without animation and marks the view visible, so the next upward scroll
            // can hide it again.
            child.setTranslationY(0);
            visible = true;
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // Exact equality accepts only vertical scrolls; a scroll that reports both axes is refused
        // and no onNestedScroll follows.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
