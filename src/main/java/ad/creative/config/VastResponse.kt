package ad.creative.config

/**
 * A parsed VAST document: its creatives in document order, its extensions and the impression
 * URLs of the ad.
 */
internal data class VastResponse(
    val creatives: List<VastCreative>,
    val extensions: List<VastExtension>,
    val impressionTrackers: List<String>,
)
