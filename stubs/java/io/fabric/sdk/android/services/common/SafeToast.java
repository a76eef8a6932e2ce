// Stand-in for Fabric's io.fabric.sdk.android.services.common.SafeToast, which no package
// registry serves. Hands on to android.widget.Toast.
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.widget.Toast;

public final class SafeToast {

    private SafeToast() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
