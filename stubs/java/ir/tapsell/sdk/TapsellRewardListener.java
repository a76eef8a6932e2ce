// Stand-in for the Tapsell ad SDK's reward listener (ir.tapsell.sdk), which no package registry
// serves: told whether a shown ad was watched to the end.
package ir.tapsell.sdk;

public interface TapsellRewardListener {
    void onAdShowFinished(TapsellAd ad, boolean completed);
}
