// Stand-in for the Adad ad SDK's ir.adad.client.InterstitialAdListener, which no package registry
// serves.
package ir.adad.client;

import org.json.JSONObject;

public interface InterstitialAdListener {
    void onAdLoaded();

    void onAdFailedToLoad();

    void onInterstitialAdDisplayed();

    void onInterstitialClosed();

    void onRemoveAdsRequested();

    void onMessageReceive(JSONObject params);
}
