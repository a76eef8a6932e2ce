// Stand-in for the Tapsell ad SDK's ir.tapsell.sdk.TapsellAdShowListener, which no package
// registry serves.
package ir.tapsell.sdk;

public interface TapsellAdShowListener {
    void onOpened(TapsellAd ad);

    void onClosed(TapsellAd ad);
}
