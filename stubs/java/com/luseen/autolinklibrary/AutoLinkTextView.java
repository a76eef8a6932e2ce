// Stand-in for com.luseen.autolinklibrary.AutoLinkTextView (the AutoLinkTextView library), which
// no package registry serves. A TextView that finds the text of each added AutoLinkMode with its
// regular expression and makes it a coloured clickable span that calls the click listener.
package com.luseen.autolinklibrary;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

public class AutoLinkTextView extends TextView {
    private final List<AutoLinkMode> modes = new ArrayList<>();
    private Integer hashtagModeColor;
    private AutoLinkOnClickListener autoLinkOnClickListener;

    public AutoLinkTextView(Context context) {
        super(context);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        modes.addAll(Arrays.asList(autoLinkModes));
    }

    public void setHashtagModeColor(int color) {
        hashtagModeColor = color;
    }

    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        autoLinkOnClickListener = listener;
    }

    public void setAutoLinkText(String text) {
        SpannableString spannable = new SpannableString(text);
        for (AutoLinkMode mode : modes) {
            Matcher matcher = mode.pattern.matcher(text);
            while (matcher.find())
                spannable.setSpan(new LinkSpan(mode, matcher.group()), matcher.start(), matcher.end(),
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private class LinkSpan extends ClickableSpan {
        private final AutoLinkMode mode;
        private final String matchedText;

        LinkSpan(AutoLinkMode mode, String matchedText) {
            this.mode = mode;
            this.matchedText = matchedText;
        }

        @Override
        public void onClick(View widget) {
            if (autoLinkOnClickListener != null)
                autoLinkOnClickListener.onAutoLinkTextClick(mode, matchedText);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // In this stub every span takes the hashtag colour, whatever its mode; the library has
            // a separate colour setter for each mode, such as setMentionModeColor and
            // setUrlModeColor.
            paint.setColor(hashtagModeColor != null ? hashtagModeColor : paint.linkColor);
            paint.setUnderlineText(false);
        }
    }
}
