package ad.creative.config

/**
 * Tracking (Seguimiento)
 *
 * Rastrea el desempeño de los videos.
 */
internal data class VastLinearTracking(
    val creativeView: List<String>,
    val start: List<String>,
    val firstQuartile: List<String>,
    val midpoint: List<String>,
    val thirdQuartile: List<String>,
    val complete: List<String>,
    val mute: List<String>,
    val unMute: List<String>,
    val pause: List<String>,
    val resume: List<String>,
    val rewind: List<String>,
    val skip: List<String>,
    val closeLinear: List<String>,
    val progress: List<VastProgressTracking>,
)

/**
 * A progress tracker: its URL fires once playback passes [offset] (a time or a percentage).
 */
internal class VastProgressTracking(private val url: String, private val offset: Offset) {
    fun url() = url
    fun offset() = offset
}
