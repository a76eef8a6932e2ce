// Stand-in for com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager (the
// InfiniteCycleViewPager library), which no package registry serves. The app only inflates it
// and sets its adapter, so it is the support library's horizontal ViewPager.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class HorizontalInfiniteCycleViewPager extends ViewPager {

    public HorizontalInfiniteCycleViewPager(Context context) {
        super(context);
    }

    public HorizontalInfiniteCycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
