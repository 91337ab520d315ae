/*
 * Extends the base native ad with video playback. It keeps the player's UI state in a state flow
 * and creates a looping, zoomable streaming player. Mute, play-request and progress changes are
 * forwarded to both the video tracker and the video measurement controller. The first positive
 * progress value marks the ad rendered and records the impression.
 */
package app.nativead

import ad.creative.config.AdAsset.MediaAsset.VideoAsset
import ad.creative.config.PlaybackProgress
import adstate.RenderState
import diagnostics.DiagnosticReporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import mapping.initialVideoState
import measurement.VideoMeasurementController
import app.streaming.StreamingPlayer
import app.streaming.StreamingPlayerFactory
import playback.PlaybackState
import tracking.VideoTracker
import visibility.VisibilityTracker

/**
 * Handles lifecycle and UI state for a native video creative.
 */
class VideoNativeAd(
    asset: VideoAsset,
    private val playerFactory: StreamingPlayerFactory,
    private val videoTracker: VideoTracker,
    private val videoMeasurementController: VideoMeasurementController,
    diagnosticReporter: DiagnosticReporter,
    visibilityTracker: VisibilityTracker = VisibilityTracker(),
) : BaseNativeAd(asset, visibilityTracker, videoMeasurementController, diagnosticReporter) {

    /**
     * Starts from the asset's initial video state. Every change goes through update.
     */
    private val mutableState = MutableStateFlow(initialVideoState(asset))
    val stateFlow = mutableState.asStateFlow()

    override fun onMainMediaClick() {
        super.onMainMediaClick()
        videoMeasurementController.onMainClick()
    }

    override fun onHidden() {
        super.onHidden()
        // The base reset runs first, then ended and showing are cleared so a re-shown video starts
        // fresh.
        mutableState.update { it.copy(ended = false, showing = false) }
    }

    override fun onVisibilityRatioChanged(ratio: Float) {
        super.onVisibilityRatioChanged(ratio)
        // showing needs more than half the view, unlike the 0.01 base threshold. A ratio of 0.3
        // opens the render event but leaves showing false.
        mutableState.update { it.copy(showing = ratio > 0.5f) }
    }

    fun createVideoPlayer(
        videoUrl: String,
        onFirstFrameRendered: () -> Unit,
        onPlayerStateChanged: (PlaybackState) -> Unit,
        onBufferingUpdate: (Double) -> Unit,
        onPosition: ((PlaybackProgress) -> Unit)?,
        onError: (String) -> Unit,
    ): StreamingPlayer {
        // Loop playback and zoom mode are fixed. The caller's callbacks pass straight through.
        return playerFactory.create(
            videoUrl,
            loopPlayback = true,
            enableZoomMode = true,
            onFirstFrameRendered,
            onPlayerStateChanged,
            onBufferingUpdate,
            onPosition,
            onError,
        )
    }

    /**
     * UI state, tracker and measurement are updated together so they never disagree about mute.
     */
    fun setMuted(muted: Boolean) {
        mutableState.update { it.copy(muted = muted) }
        videoTracker.setMuted(muted)
        videoMeasurementController.setMuted(muted)
    }

    fun setPlayRequested(playRequested: Boolean) {
        mutableState.update { it.copy(playRequested = playRequested) }
        videoTracker.setPlayRequested(playRequested)
        videoMeasurementController.setPlayRequested(playRequested)
    }

    /**
     * Only Paused stores its position; other states leave it unchanged.
     */
    fun onPlayerState(state: PlaybackState) {
        when (state) {
            is PlaybackState.Paused -> mutableState.update { it.copy(position = state.position) }
            else -> Unit
        }
        // Recomputed for every state, so any state other than Completed clears ended.
        mutableState.update { it.copy(ended = state is PlaybackState.Completed) }
    }

    /**
     * Only feeds the render diagnostic event; UI state and trackers are untouched.
     */
    fun setPlaybackPosition(position: Double) {
        renderEvent.addBufferingPosition(position)
    }

    fun onProgress(progress: PlaybackProgress) {
        // A value of 0 is forwarded to the trackers but neither sets Rendered nor records the
        // impression. The base guard keeps later positive values from repeating the impression.
        if (progress.value > 0f) {
            setRenderState(RenderState.Rendered)
            recordImpression()
        }
        videoTracker.onProgress(progress)
        videoMeasurementController.onProgress(progress)
    }

    /**
     * No impression is recorded here. It waits for the next positive progress.
     */
    fun markRendered() {
        setRenderState(RenderState.Rendered)
    }
}
