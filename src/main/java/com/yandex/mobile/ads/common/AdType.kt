package com.yandex.mobile.ads.common

/**
 * The constants for the advertisement type.
 */
public enum class AdType {
    /** Banner ad. */
    BANNER,

    /** Interstitial ad. */
    INTERSTITIAL,

    /** Rewarded ad.  */
    REWARDED,
    /** Native ad. */
    NATIVE,

    /**
     * App Open ad.
     */
    APP_OPEN_AD,

    /**
     * RetailMedia ad.
     */
    RETAIL_MEDIA;
}
