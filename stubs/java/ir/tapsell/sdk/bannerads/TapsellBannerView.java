// Stand-in for the Tapsell ad SDK's ir.tapsell.sdk.bannerads.TapsellBannerView, which no package
// registry serves. Shows no ad: an empty view that stays GONE.
package ir.tapsell.sdk.bannerads;

import android.content.Context;
import android.widget.FrameLayout;

public class TapsellBannerView extends FrameLayout {

    public TapsellBannerView(Context context, TapsellBannerType type, String zoneId) {
        super(context);
        setVisibility(GONE);
    }
}
