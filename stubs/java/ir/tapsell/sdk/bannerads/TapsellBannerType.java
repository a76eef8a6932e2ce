// Stand-in for the Tapsell ad SDK's ir.tapsell.sdk.bannerads.TapsellBannerType, which no package
// registry serves.
package ir.tapsell.sdk.bannerads;

public enum TapsellBannerType {
    BANNER_320x50
}
