package model

import ad.creative.config.AdConfig
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * The server's answer after ads.toAdModel: per-slot config, sponsored label, orientation and the
 * raw template (the VAST document is [AdTemplate.content]).
 */
data class AdModel(
    val placement: AdnAdPlacement,
    val slu: String?,
    val adSlots: AdConfig,
    val sponsoredLabel: SponsoredLabel?,
    val orientation: Orientation?,
    val adTemplate: AdTemplate,
)

data class AdTemplate(
    val content: String?,
    val template: String?,
    val videos: List<String>,
    val images: List<String>,
    val swfs: List<String>,
)

data class SponsoredLabel(
    val endpointUrl: String?,
    val params: String?,
    val label: String,
    val cycle: Int?,
)
