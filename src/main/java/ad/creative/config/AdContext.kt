package ad.creative.config

/**
 * The bid every scene of an ad belongs to: its id and price as the ad server answered them.
 */
data class AdContext(
    val id: String,
    val price: Double,
)
