// Stand-in for com.luseen.autolinklibrary.AutoLinkMode (the AutoLinkTextView library), which no
// package registry serves: the kinds of link AutoLinkTextView finds, with the pattern of each.
package com.luseen.autolinklibrary;

import java.util.regex.Pattern;

public enum AutoLinkMode {
    /** "#" followed by letters (any script, with marks and the zero-width non-joiner), digits, "_". */
    MODE_HASHTAG(Pattern.compile("#[\\p{L}\\p{M}\\p{N}_\\u200C]+"));

    final Pattern pattern;

    AutoLinkMode(Pattern pattern) {
        this.pattern = pattern;
    }
}
