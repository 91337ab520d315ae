package sdk.telemetry

/**
 * One diagnostic record as it is sent: the ad's identifying fields, the event name and its
 * parameters.
 */
data class TrackingEvent(
    val creativeId: String?,
    val eventType: String,
    val sessionId: String?,
    val adFormat: String?,
    val placementId: String?,
    val creativeWidth: String?,
    val creativeHeight: String?,
    val params: Map<String, Any?>,
)

/**
 * The diagnostic event kinds; [eventName] is the name sent ("scene_show", then "scene_show_start"
 * and so on).
 */
enum class EventType {
    AdReadyForInteraction,
    AdDestroyed,
    AdClick,
    AdShow,
    AdLoading,
    SceneShow,
    SceneSkipped,
    SceneLoading,
    InitApiCall,
    OmidInit,
    OmidScriptDownload,
    OmidSession,
    PlayableTrackingScriptDownload,
    PrivacyInit,
    PublisherSignalsStream,
    AdRequest,
    AdTokenGeneration,
    TrackerSend;

    fun eventName(): String = name.replace(Regex("([a-z])([A-Z])"), "$1_$2").lowercase()
}
