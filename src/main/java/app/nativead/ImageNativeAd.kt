package app.nativead

import ad.creative.config.AdAsset.MediaAsset.ImageAsset
import adstate.RenderState
import diagnostics.DiagnosticReporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import mapping.initialImageState
import tracking.MeasurementController
import visibility.VisibilityTracker

/**
 * Handles lifecycle and UI state for a native image creative.
 */
class ImageNativeAd(
    asset: ImageAsset,
    adMeasurementController: MeasurementController,
    diagnosticReporter: DiagnosticReporter,
    visibilityTracker: VisibilityTracker = VisibilityTracker(),
) : BaseNativeAd(asset, visibilityTracker, adMeasurementController, diagnosticReporter) {
    private val imageAsset = asset
    private val mutableState = MutableStateFlow(initialImageState(asset))
    val stateFlow = mutableState.asStateFlow()

    override fun onVisibilityRatioChanged(ratio: Float) {
        super.onVisibilityRatioChanged(ratio)
        // Visibility only counts after markAssetRendered. Before that, recordImpression does
        // nothing until the tracker reports the ratio again.
        if (ratio > 0.01f) recordImpression()
    }

    fun markAssetRendered() {
        setRenderState(RenderState.Rendered)
    }

    override fun onError(error: String) {
        super.onError(error)
        // Render state is now Error, and the UI switches to the fallback image.
        mutableState.update { it.copy(image = imageAsset.fallback) }
    }
}
