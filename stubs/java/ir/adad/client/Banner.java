// Stand-in for the Adad ad SDK's ir.adad.client.Banner, which no package registry serves. Shows
// no ad: an empty view that stays GONE.
package ir.adad.client;

import android.content.Context;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {

    public Banner(Context context) {
        super(context);
        setVisibility(GONE);
    }
}
