// Stand-in for com.getkeepsafe.taptargetview (TapTargetView); not the library's code. The served
// 1.13.x needs androidx at run time, which this support-library app cannot carry.
package com.getkeepsafe.taptargetview;

import android.view.View;

/** What a TapTargetView points at, with the title and description shown beside it. */
public class TapTarget {
    final View view;
    final CharSequence title;
    final CharSequence description;

    private TapTarget(View view, CharSequence title, CharSequence description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, CharSequence title, CharSequence description) {
        return new TapTarget(view, title, description);
    }
}
