/*
 * Fills a horizontal layout with one ad view picked from the ad settings stored for the app. All
 * three constructors run the same setup once the parent view is built. The ad can be an Adad
 * banner, a Tapsell 320x50 banner, or an image loaded from a URL that opens a link when tapped. If
 * the settings ask for no ad, the layout shrinks to a hidden one-pixel strip.
 */
package ir.melvono.baham.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import ir.adad.client.Banner;
import ir.melvono.baham.classes.ADV_Info;
import ir.melvono.baham.share.AppSettings;
import ir.melvono.baham.share.Public_Data;
import ir.tapsell.sdk.bannerads.TapsellBannerType;
import ir.tapsell.sdk.bannerads.TapsellBannerView;

public class AdvertiseLayout extends LinearLayout {

    public AdvertiseLayout(Context context) {
        super(context);
        setupAdView();
    }

    public AdvertiseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAdView();
    }

    public AdvertiseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAdView();
    }

    /**
     * Reads the ad settings from AppSettings on every build. Any type not matched below falls
     * through to an Adad banner, just like Adad itself.
     */
    private void setupAdView() {
        ADV_Info info = AppSettings.GetAdvInfo(getContext());
        View adView = null;

        switch (info.getType()) {
            case Adad:
                adView = new Banner(super.getContext());
                break;
            case Tapsell:
                adView = new TapsellBannerView(super.getContext(), TapsellBannerType.BANNER_320x50, Public_Data.TapsellBannerZoneID);
                break;
            case Url:
                adView = new SimpleDraweeView(super.getContext());
                final SimpleDraweeView imageView = (SimpleDraweeView) adView;
                // The ratio is width over height, so a 320 px wide image is drawn 50 px tall (320
                // / 6.4 = 50), matching the Tapsell banner size.
                imageView.setAspectRatio(6.4f);
                Uri uri = Uri.parse(info.getImageUrl());
                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true);
                // The listener only changes the visibility of the whole layout. A failed load
                // hides it and a final image shows it. Submit, intermediate and release events do
                // nothing.
                PipelineDraweeControllerBuilder controllerBuilder = controller.setControllerListener(new ControllerListener() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {
                    }

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                        showImage(id, (ImageInfo)imageInfo, anim);
                    }

                    @Override
                    public void onIntermediateImageSet(String id, Object imageInfo) {
                        handleIntermediateImage(id, (ImageInfo) imageInfo);
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // INVISIBLE still keeps the layout's space in the parent, unlike GONE.
                        AdvertiseLayout.super.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onRelease(String id) {

                    }

                    public void showImage(String id, ImageInfo imageInfo, Animatable anim) {
                        AdvertiseLayout.super.setVisibility(VISIBLE);
                    }

                    public void handleIntermediateImage(String id, ImageInfo imageInfo) {

                    }
                });
                imageView.setController(controllerBuilder.build());
                // The click reads the link from the same ADV_Info used for the image, captured
                // when the view was built.
                imageView.setOnClickListener(v -> openAdLink(info, v));
                break;
            case NoAdv:
                // No child is added for this case because adView stays null. The layout is left
                // one pixel tall and full width, so it takes almost no room.
                super.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                super.setVisibility(INVISIBLE);
                break;
            default:
                adView = new Banner(super.getContext());
                break;
        }
        // Only the NoAdv case skips this block. Each other case adds exactly one full-width child,
        // centred in the layout.
        if (adView != null) {
            adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            super.setGravity(Gravity.CENTER);
            super.addView(adView);
        }
    }

    private void openAdLink(ADV_Info info, View v) {
        // Opens the ad link with ACTION_VIEW through the view's context, so whatever app handles
        // the URI takes over.
        super.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(info.getUrl())));
    }
}
