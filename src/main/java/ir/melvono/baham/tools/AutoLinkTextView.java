/*
 * A text view from the auto-link library that uses the app's bundled font.
 */
package ir.melvono.baham.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import ir.melvono.baham.R;

@RemoteViews.RemoteView
public class AutoLinkTextView extends com.luseen.autolinklibrary.AutoLinkTextView {

    /**
     * Field initializers run after the super constructor returns, so getContext() is already set
     * when the font is loaded.
     */
    Typeface appTypeface = ResourcesCompat.getFont(getContext(), R.font.app_font);


    public AutoLinkTextView(Context context) {
        super(context);
        setTypeface(appTypeface);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(appTypeface);
    }
}
