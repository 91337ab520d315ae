package ad.creative.config

/**
 * What a scene recorded between show and close, sent to the scene-close trackers.
 */
data class SceneMetrics(
    val id: Int,
    val type: String,
    val timeoutMs: Long,
    val shownAtMillis: Long?,
    val closedAtMillis: Long?,
    val clicks: List<String>,
    val pauseCount: Int,
    val resumeCount: Int,
    val stopCount: Int,
    val visible: Boolean,
    val autoClosed: Boolean?,
)

/**
 * The scene's type as reports name it.
 */
fun sceneTypeOf(scene: AdCreative): String = when (scene) {
    is AdCreative.VideoCreative -> "video"
    is AdCreative.ImageCreative -> "image"
    is AdCreative.HtmlCreative -> "html"
}
