package ad.creative.config

import io.adn.sdk.publisher.AdnAdPlacement
import model.Orientation

/**
 * A loaded fullscreen ad: its scenes in display order, the impression trackers, the scene-close
 * trackers ([sceneCloseTrackers]), the ad's settings and the promoted app's store data.
 */
data class AdResponse(
    val placement: AdnAdPlacement,
    val creatives: List<AdCreative>,
    val impressionTrackers: List<String>,
    val sceneCloseTrackers: List<String>,
    val settings: AdSettings,
    val appStoreData: AppStoreData?,
) {
    fun orientation(): Orientation? = settings.orientation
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
