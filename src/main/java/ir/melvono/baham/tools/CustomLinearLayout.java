/*
 * A LinearLayout whose only addition is a class-level CoordinatorLayout default behavior, so as a
 * direct child of a CoordinatorLayout it slides away on scroll without any layout_behavior
 * attribute in XML; every constructor just forwards to the matching LinearLayout one.
 */
package ir.melvono.baham.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * CoordinatorLayout reads this annotation for a direct child that has no behavior set in its
 * layout params and then creates MoveUpwardBehaviorBottom with the no-argument constructor.
 */
@CoordinatorLayout.DefaultBehavior(MoveUpwardBehaviorBottom.class)
public class CustomLinearLayout extends LinearLayout {
    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
