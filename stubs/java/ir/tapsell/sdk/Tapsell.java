// Stand-in for the Tapsell ad SDK's ir.tapsell.sdk.Tapsell, which no package registry serves.
// Shows no ads: the reward listener is kept, but no ad ever finishes to call it.
package ir.tapsell.sdk;

public final class Tapsell {
    private static TapsellRewardListener rewardListener;

    private Tapsell() {
    }

    public static void setRewardListener(TapsellRewardListener listener) {
        rewardListener = listener;
    }
}
