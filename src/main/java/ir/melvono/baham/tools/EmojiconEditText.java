/*
 * An edit text from the emojicon library, changed only to draw its text in the app's bundled font.
 */
package ir.melvono.baham.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import ir.melvono.baham.R;

@RemoteViews.RemoteView
public class EmojiconEditText extends github.ankushsachdeva.emojicon.EmojiconEditText {
    /**
     * Field initializers run right after super(...) returns, so getContext() is already valid here
     * and the font is ready before either constructor body calls setTypeface.
     */
    Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.app_font);

    public EmojiconEditText(Context context) {
        super(context);
        setTypeface(typeface);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(typeface);
    }
}
