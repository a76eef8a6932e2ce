// Stand-in for com.luseen.autolinklibrary.AutoLinkOnClickListener (the AutoLinkTextView library),
// which no package registry serves: told which link was tapped.
package com.luseen.autolinklibrary;

public interface AutoLinkOnClickListener {
    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
