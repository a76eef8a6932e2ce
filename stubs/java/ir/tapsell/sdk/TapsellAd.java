// Stand-in for the Tapsell ad SDK's ir.tapsell.sdk.TapsellAd, which no package registry serves.
// There is no ad to play: show() reports the ad closed at once, without opening it.
package ir.tapsell.sdk;

import android.app.Activity;

import java.io.Serializable;

public class TapsellAd implements Serializable {
    private String id;

    public String getId() {
        return id;
    }

    public void show(Activity activity, TapsellShowOptions options, TapsellAdShowListener listener) {
        if (listener != null)
            listener.onClosed(this);
    }
}
