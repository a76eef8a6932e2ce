// Stand-in for the Adad ad SDK's ir.adad.client.Adad, which no package registry serves. Shows no
// ads: an interstitial request fails at once, so onAdLoaded is never called.
package ir.adad.client;

import android.content.Context;

public final class Adad {

    private Adad() {
    }

    /** Banners of this stand-in never show anything, so there is nothing to turn off. */
    public static void disableBannerAds() {
    }

    public static void prepareInterstitialAd(InterstitialAdListener listener) {
        if (listener != null)
            listener.onAdFailedToLoad();
    }

    /** No interstitial is ever loaded, so there is nothing to show. */
    public static void showInterstitialAd(Context context) {
    }
}
