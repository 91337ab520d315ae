/*
 * Creates a view that only displays the given player, with no on-screen controls; zoom mode crops
 * the video to fill the view, and otherwise it fits inside with bars.
 */
package app.player2

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView

/**
 * Factory for creating StyledPlayerView instances.
 */
class PlayerViewFactory(
    private val context: Context,
) {
    fun createPlayerView(
        player: ExoPlayer?,
        enableZoomMode: Boolean,
    ): StyledPlayerView {
        return StyledPlayerView(context).apply {
            useController = false // Disable built-in controls
            resizeMode = if (enableZoomMode) {
                AspectRatioFrameLayout.RESIZE_MODE_ZOOM // Crop to fill
            } else {
                AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
            // A null player leaves the view empty until one is assigned.
            this.player = player
        }
    }
}
