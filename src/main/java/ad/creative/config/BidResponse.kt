package ad.creative.config

import io.adn.sdk.publisher.AdnAdPlacement

/**
 * The non-VAST half of the ad server's answer, which ads.mapVastResponse joins to the creatives.
 */
data class BidResponse(
    val adConfig: AdConfig,
    val context: AdContext,
    val placement: AdnAdPlacement,
    val settings: AdSettings,
    val metadata: AppStoreData?,
)
