package ad.creative.config

import io.adn.sdk.publisher.AdnAdPlacement
import model.Orientation

/**
 * A loaded fullscreen ad: its scenes in display order, the impression trackers, the scene-close
 * trackers ([errorUrls]), the ad's settings and the promoted app's store data.
 */
data class AdResponse(
    val placement: AdnAdPlacement,
    val creatives: List<AdCreative>,
    val impressionTrackers: List<String>,
    val errorUrls: List<String>,
    val settings: AdSettings,
    val appStoreData: AppStoreData?,
) {
    fun orientation(): Orientation? = settings.orientation

    /** The impression is counted once, against these trackers, when a scene first renders. */
    fun closePolicy(): List<String> = impressionTrackers
}

/**
 * Per-ad settings from the bid: the screen orientation and the scene timeout.
 */
data class AdSettings(
    val orientation: Orientation? = null,
    val timeoutMs: Long = 0L,
)

/**
 * The promoted app as the store lists it (store overlay, loading card, CTA label).
 */
data class AppStoreData(
    val name: String?,
    val iconUrl: String?,
    val description: String?,
)
