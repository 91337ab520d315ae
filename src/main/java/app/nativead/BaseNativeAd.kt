/*
 * Ties a media asset's on-screen visibility to measurement and to one render diagnostic event.
 * Attaching a view starts measurement once and subscribes to visibility ratios. Each switch
 * between visible and hidden opens or closes that event. Subclasses set the render state, which
 * decides whether an impression may be recorded and whether the closing report is a success or a
 * failure.
 */
package app.nativead

import ad.creative.config.AdAsset.MediaAsset
import ad.creative.config.measurementKey
import adstate.RenderState
import android.view.View
import common.PrivacyLinkHandler
import diagnostics.DiagnosticReporter
import errors.AdError
import errors.AdErrorType
import sdk.telemetry.DiagnosticEvent
import tracking.MeasurementController
import visibility.VisibilityTracker

/**
 * Coordinates visibility, measurement, and render event tracking for a native ad asset.
 */
abstract class BaseNativeAd(
    private val asset: MediaAsset,
    private val visibilityTracker: VisibilityTracker,
    private val measurementController: MeasurementController,
    private val diagnosticReporter: DiagnosticReporter,
) : PrivacyLinkHandler {

    /**
     * Guards recordImpression, so the listener and the measurement controller each get at most one
     * impression per instance.
     */
    private var impressionSent: Boolean = false
    private var visible = false
    private var measurementStarted = false
    private var listener: NativeAdListener? = null
    private var renderState: RenderState = RenderState.Idle
    protected val renderEvent = DiagnosticEvent.AdPlaybackEvent(asset)

    open fun onMainMediaClick() = Unit

    fun attachView(view: View) {
        startMeasurement()
        measurementController.attach(view)
        visibilityTracker.observe(view, ::onVisibilityRatioChanged)
    }

    /**
     * Any ratio above 0.01 counts as visible: 0.005 is hidden and 0.02 is visible.
     */
    protected open fun onVisibilityRatioChanged(ratio: Float) {
        updateVisibility(ratio > 0.01f)
    }

    open fun onHidden() {
        visibilityTracker.reset()
        updateVisibility(false)
    }

    /**
     * Only transitions reach applyVisibility, so ratios of 0.3 and then 0.6 start the render event
     * just once.
     */
    private fun updateVisibility(newVisible: Boolean) {
        if (newVisible != visible) {
            visible = newVisible
            applyVisibility(visible, renderState)
        }
    }

    /**
     * When the ad turns hidden, the event closes as a failure only if onError set an Error state.
     * Otherwise it closes as a success, even if nothing was ever rendered.
     */
    private fun applyVisibility(visible: Boolean, render: RenderState) = when {
        visible -> { renderEvent.reset(); diagnosticReporter.startSession(); diagnosticReporter.reportStart(renderEvent) }
        render is RenderState.Error -> diagnosticReporter.reportFailure(renderEvent, render.error)
        else -> diagnosticReporter.reportSuccess(renderEvent)
    }

    fun setListener(listener: NativeAdListener) {
        this.listener = listener
    }

    protected fun setRenderState(state: RenderState) {
        renderState = state
    }

    /**
     * Any exception is swallowed. If the tracker's destroy throws, release is skipped.
     */
    override fun destroy() {
        runCatching {
            visibilityTracker.destroy()
            measurementController.release()
        }
    }

    open fun onError(error: String) {
        renderState = RenderState.Error(AdError(AdErrorType.AssetRenderingError, error))
    }

    /**
     * Calls made before a subclass sets Rendered do nothing and leave the flag unset, so a later
     * call can still fire.
     */
    protected fun recordImpression() {
        if (!impressionSent && renderState is RenderState.Rendered) {
            impressionSent = true
            listener?.onImpression()
            measurementController.trackImpression()
        }
    }

    /**
     * The flag makes repeated attachView calls register only once. The controller is then driven
     * in register, watch, begin order.
     */
    private fun startMeasurement() {
        if (measurementStarted) return
        measurementStarted = true
        val url = measurementKey(asset)
        measurementController.register(url)
        measurementController.watch(url)
        measurementController.begin()
    }
}
