/*
 * Builds TrackingEvent records for SDK and ad lifecycle phases. Each event carries shared
 * identifying fields plus its own parameter map. Each subclass seeds that map in its init block
 * from an ad, asset or scene, and its setters add keys before an event is built. createStart
 * stamps the start time, which createSuccess and createFailure later turn into a duration, so
 * createStart must run first or duration is null. applyDiagnosticCache fills the creative,
 * session, format and placement fields that buildEvent copies into every event.
 */
package sdk.telemetry

import ad.creative.config.AdAsset
import ad.creative.config.AdCreative
import ad.creative.config.AdResponse
import ad.creative.config.CloseReason
import ad.creative.config.NativeCreative
import errors.AdError
import errors.AdErrorType
import errors.DebuggableSdkException
import model.AssetAttributes
import model.AssetState
import model.SceneAttributes
import playback.PlaybackState
import state.AssetState as LoadState
import tcf.TcfMode
import privacy.PrivacyInfo
import io.adn.sdk.publisher.AdnClickElement
import util.TimeUtils

sealed class DiagnosticEvent(private val eventType: EventType) {
    private var startTimeMillis: Long? = null
    private var adId: String? = null
    private var sessionId: String? = null
    private var adFormat: String? = null
    private var placementId: String? = null
    private var creativeWidth: String? = null
    private var creativeHeight: String? = null
    /**
     * Holds the event-specific keys. Subclasses write to it through getParams, and each built
     * event gets a snapshot copy, so later changes never alter events already built.
     */
    private val params = mutableMapOf<String, Any?>()
    /**
     * Callers read and set this through the accessors, but it is never written into params, so it
     * does not appear in built events.
     */
    private var playbackState: PlaybackState = PlaybackState.None

    /**
     * Uses the bare event name, with no suffix and no duration, unlike the start, success and
     * failure variants.
     */
    fun buildBaseEvent(): TrackingEvent = buildEvent(eventType.eventName(), params.toMap())

    fun createStart(): TrackingEvent {
        startTimeMillis = System.currentTimeMillis()
        return buildEvent(buildEventName(eventType, "start"), params.toMap())
    }

    /**
     * Adding a pair to params.toMap() yields a new map, so duration is added to this event only
     * and never stored in params. If createStart was not called, the key is still present with a
     * null value.
     */
    fun createSuccess(): TrackingEvent = buildEvent(
        buildEventName(eventType, "success"),
        params.toMap() + ("duration" to durationSeconds()),
    )

    /**
     * Error fields go into a copy, so a failure event never leaves error_name or debug_data in
     * params for later events.
     */
    fun createFailure(exception: AdError): TrackingEvent = buildEvent(
        buildEventName(eventType, "failure"),
        params.toMap().toMutableMap().apply {
            this["duration"] = durationSeconds()
            putErrorFields(this, exception)
        },
    )

    protected fun setStartTimeMillis(value: Long?) {
        startTimeMillis = value
    }

    protected fun getParams(): MutableMap<String, Any?> = params

    fun getPlaybackState(): PlaybackState = playbackState

    fun setPlaybackState(value: PlaybackState) {
        playbackState = value
    }

    fun setThermalState(value: Int?) {
        // A null reading leaves any earlier thermal_state in place rather than clearing it.
        if (value != null) {
            params["thermal_state"] = value
        }
    }

    fun applyDiagnosticCache(diagnosticAdCache: AdDiagnosticCache) {
        // Width and height change only when the cache has a size. The fields below are overwritten
        // even with null.
        diagnosticAdCache.adSize()?.let {
            creativeWidth = it.width()
            creativeHeight = it.height()
        }
        adId = diagnosticAdCache.adId()
        sessionId = diagnosticAdCache.sessionId()
        adFormat = diagnosticAdCache.adFormat()
        placementId = diagnosticAdCache.placement()?.value
        params["show_started"] = diagnosticAdCache.showStarted()
        params["scene_expected_count"] = diagnosticAdCache.sceneExpectedCount()
    }

    fun sceneParams(scene: AdCreative): Map<String, Any?> = mapOf(
        "scene_index" to scene.id,
        "asset_id" to scene.creativeId,
        "asset_url" to SceneAttributes.assetUrl(scene),
        "scene_type" to SceneAttributes.sceneType(scene),
        "delivery_mode" to SceneAttributes.deliveryMode(scene),
    )

    /**
     * scene_index is always 0 here. With a null asset every other key is still present with a null
     * value, so the event keeps the same shape.
     */
    fun assetParams(asset: AdAsset.MediaAsset?): Map<String, Any?> = mapOf(
        "scene_index" to 0,
        "asset_id" to asset?.id,
        "asset_url" to asset?.url,
        "scene_type" to asset?.let(AssetAttributes::sceneType),
        "delivery_mode" to asset?.let(AssetAttributes::deliveryMode),
        "is_cached" to asset?.let(AssetAttributes::isCached),
    )

    fun adParams(ad: NativeCreative): Map<String, Any?> = assetParams(ad.mediaAsset)

    /**
     * Writes into whichever map it is given. createFailure passes a copy, while SceneSkippedEvent
     * passes params itself, so there the fields persist.
     */
    fun putErrorFields(target: MutableMap<String, Any?>, exception: AdError) {
        target["error_name"] = exception.errorType().errorName()
        target["error_description"] = exception.message
        if (exception is DebuggableSdkException) {
            target["debug_data"] = exception.debugData()
        }
    }

    private fun buildEvent(eventName: String, eventParams: Map<String, Any?>): TrackingEvent = TrackingEvent(
        creativeId = adId,
        eventType = eventName,
        sessionId = sessionId,
        adFormat = adFormat,
        placementId = placementId,
        creativeWidth = creativeWidth,
        creativeHeight = creativeHeight,
        params = eventParams,
    )

    private fun durationSeconds(): Double? = startTimeMillis?.let { TimeUtils.secondsSince(it) }

    /**
     * For an event type whose name is x, the suffix start gives x_start.
     */
    private fun buildEventName(eventType: EventType, suffix: String): String = "${eventType.eventName()}_$suffix"

    class AdReadyEvent(private val ad: NativeCreative) : DiagnosticEvent(EventType.AdReadyForInteraction) {
        init {
            getParams().putAll(adParams(ad))
        }
    }

    class AdDestroyedEvent(private val ad: NativeCreative) : DiagnosticEvent(EventType.AdDestroyed) {
        init {
            getParams().putAll(adParams(ad))
        }
    }

    class AdClickAdEvent(private val ad: NativeCreative) : DiagnosticEvent(EventType.AdClick) {
        init {
            getParams().putAll(adParams(ad))
            // This ad-level click is always reported as a user clickthrough. recordClick only adds
            // the clicked element and replaces any earlier element_id.
            getParams()["is_clickthrough"] = true
            getParams()["source"] = "user"
        }

        fun recordClick(element: AdnClickElement) {
            getParams()["element_id"] = element.key
        }
    }

    class AdPlaybackEvent(mainAsset: AdAsset.MediaAsset) : DiagnosticEvent(EventType.AdShow) {
        private val bufferingPositions = mutableListOf<Double>()

        init {
            getParams().putAll(assetParams(mainAsset))
        }

        /**
         * Returns the event to its pre-start state so it can be reused. Until createStart runs
         * again, success and failure report a null duration. The params set in init are kept.
         */
        fun reset() {
            setPlaybackState(PlaybackState.None)
            setStartTimeMillis(null)
            bufferingPositions.clear()
            getParams().remove("buffering_positions")
        }

        fun addBufferingPosition(position: Double) {
            bufferingPositions.add(position)
            // The whole list is re-joined on each call, so positions 1.5 then 3.0 produce 1.5|3.0,
            // in arrival order.
            getParams()["buffering_positions"] = bufferingPositions.joinToString("|")
        }
    }

    class AdShowEvent(ad: AdResponse) : DiagnosticEvent(EventType.AdShow) {
        init {
            getParams()["delivery_mode"] = SceneAttributes.deliveryMode(ad)
        }

        fun setCloseSource(closeOrigin: CloseReason) {
            getParams()["source"] = when (closeOrigin) {
                CloseReason.User -> "user"
                CloseReason.System -> "system"
            }
        }
    }

    class AdLoadingEvent : DiagnosticEvent(EventType.AdLoading) {
        fun setCached(value: Boolean?) {
            // A null argument still stores the key, with a null value.
            getParams()["is_cached"] = value
        }
    }

    class AdClickEvent(scene: AdCreative) : DiagnosticEvent(EventType.AdClick) {
        init {
            getParams().putAll(sceneParams(scene))
            getParams()["source"] = "user"
        }

        /**
         * Unlike AdClickAdEvent, the caller decides here whether the click counts as a
         * clickthrough.
         */
        fun recordClick(element: AdnClickElement, isClickthrough: Boolean) {
            getParams()["element_id"] = element.key
            getParams()["is_clickthrough"] = isClickthrough
        }
    }

    class SceneShowEvent(scene: AdCreative) : DiagnosticEvent(EventType.SceneShow) {
        private val bufferingPositions = mutableListOf<Double>()

        init {
            getParams().putAll(sceneParams(scene))
        }

        fun setAutoClosed(value: Boolean) {
            getParams()["auto_closed"] = value
        }

        /**
         * Uses the same pipe-joined accumulation as AdPlaybackEvent, but this class has no reset,
         * so positions only grow for the life of the instance.
         */
        fun addBufferingPosition(position: Double) {
            bufferingPositions.add(position)
            getParams()["buffering_positions"] = bufferingPositions.joinToString("|")
        }
    }

    class SceneSkippedEvent(scene: AdCreative) : DiagnosticEvent(EventType.SceneSkipped) {
        init {
            getParams().putAll(sceneParams(scene))
        }

        /**
         * Idle records only the asset-not-ready error name, with no description.
         * Failed records the full error fields from its error, and any other state
         * changes nothing. Values go straight into params and stay for every later event.
         */
        fun applyState(state: LoadState) {
            when (state) {
                is LoadState.Idle -> getParams()["error_name"] = AdErrorType.AssetNotReady.errorName()
                is LoadState.Failed -> putErrorFields(getParams(), state.error)
                else -> Unit
            }
        }
    }

    class SceneLoadingEvent(scene: AdCreative) : DiagnosticEvent(EventType.SceneLoading) {
        init {
            getParams().putAll(sceneParams(scene))
        }

        fun setAssetCached(asset: AssetState) {
            // Only ready, failed and skipped assets report a cache status. Any other state stores
            // is_cached as null.
            getParams()["is_cached"] = when (asset) {
                is AssetState.AssetLoadResult.ReadyAsset -> asset.cacheStatus().isCached
                is AssetState.FailedAsset -> asset.cacheStatus().isCached
                is AssetState.SkippedAsset -> asset.cacheStatus().isCached
                else -> null
            }
        }
    }

    class InitApiCallEvent : DiagnosticEvent(EventType.InitApiCall)

    class OmidInitEvent : DiagnosticEvent(EventType.OmidInit)

    class OmidScriptDownloadEvent(fileUrl: String) : DiagnosticEvent(EventType.OmidScriptDownload) {
        init {
            getParams()["file_url"] = fileUrl
        }
    }

    class OmidSessionEvent(sceneType: String) : DiagnosticEvent(EventType.OmidSession) {
        init {
            getParams()["scene_type"] = sceneType
        }
    }

    class PlayableTrackingScriptDownloadEvent(fileUrl: String) : DiagnosticEvent(EventType.PlayableTrackingScriptDownload) {
        init {
            getParams()["file_url"] = fileUrl
        }
    }

    class PrivacyInitEvent : DiagnosticEvent(EventType.PrivacyInit) {
        /**
         * Each call overwrites all five privacy keys with the given values.
         */
        fun applyPrivacy(tcfMode: TcfMode, privacyInfo: PrivacyInfo) {
            getParams()["tcf_mode"] = tcfMode.value()
            getParams()["tcf_purpose_consents"] = privacyInfo.tcfPurposeConsents()
            getParams()["us_privacy_string"] = privacyInfo.usPrivacyString()
            getParams()["gdpr_consent"] = privacyInfo.gdprConsent()
            getParams()["do_not_sell"] = privacyInfo.doNotSell()
        }
    }

    class PublisherSignalsStreamEvent : DiagnosticEvent(EventType.PublisherSignalsStream)

    class AdRequestEvent : DiagnosticEvent(EventType.AdRequest)

    class AdTokenGenerationEvent : DiagnosticEvent(EventType.AdTokenGeneration)

    class TrackerSendEvent(trackerUrl: String) : DiagnosticEvent(EventType.TrackerSend) {
        init {
            getParams()["tracker_url"] = trackerUrl
        }
    }
}
