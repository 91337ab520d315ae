package app.ads.sdk;

import display.AdView;
import display.BannerView;

import android.app.Activity;

import io.adn.sdk.publisher.AdnAdPlacement;

/**
 * Creates banner and ad views for an activity.
 */
public interface AdViewFactory {

    public BannerView createBannerView(Activity activity);

    /**
     * Unlike banner views, ad views are made for a specific placement.
     */
    public AdView createAdView(Activity activity, AdnAdPlacement placement);
}
