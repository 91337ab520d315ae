/*
 * Plays a video file in Compose by hosting one VideoPlayerView that survives recomposition. The
 * isPlaying, muted and seekPosition values drive that view through keyed effects. Lifecycle
 * callbacks pause it in the background, restore the requested play state in the foreground and
 * release it on disposal.
 */
package app.controls

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import ad.creative.config.PlaybackProgress
import app.lifecycle.ObserveLifecycle
import app.video.view.VideoPlayerView
import playback.PlaybackState

@Composable
internal fun VideoPlayer(
    modifier: Modifier = Modifier,
    filePath: String,
    isPlaying: Boolean,
    seekPosition: Long,
    muted: Boolean,
    looping: Boolean = false,
    scaleToFill: Boolean = false,
    onFirstFrameRendered: () -> Unit,
    onPlayerStateChanged: (PlaybackState) -> Unit,
    onProgress: ((PlaybackProgress) -> Unit)? = null,
    onError: (String) -> Unit
) {
    val context = LocalContext.current

    // remember has no keys, so the view keeps the file path, flags and callbacks from the first
    // composition.
    val player = remember {
        VideoPlayerView(
            context = context,
            filePath = filePath,
            looping = looping,
            scaleToFill = scaleToFill,
            onFirstFrameRendered = onFirstFrameRendered,
            onPlayerStateChanged = onPlayerStateChanged,
            onProgress = onProgress,
            onError = onError
        ).apply {
            // Filling the parent in both directions lets the modifier alone decide the player's
            // size.
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    // Each effect runs once at first composition and again only when its key changes, so
    // recomposing with the same value does not seek again.
    LaunchedEffect(seekPosition) {
        player.seekTo(seekPosition.toInt())
    }

    LaunchedEffect(muted) {
        player.setMute(muted)
    }

    LaunchedEffect(isPlaying) {
        if (isPlaying) {
            player.startPlayback()
        } else {
            player.pause()
        }
    }

    ObserveLifecycle(
        onForeground = { updatePlayback (isPlaying, player) },
        onBackground = { pausePlayer(player) },
        onDispose = { releasePlayer(player) }
    )

    AndroidView(
        factory = { context -> passPlayer(player, context) },
        modifier = modifier
    )
}

private fun releasePlayer(player: VideoPlayerView) {
    player.pause()
    player.releasePlayer()
}

/**
 * The factory's context is ignored so that AndroidView hosts the same remembered instance the
 * effects control.
 */
private fun passPlayer(player: VideoPlayerView, context: Context): VideoPlayerView {
    return player
}

/**
 * Repeats the isPlaying effect's choice when the app returns to the foreground.
 */
private fun updatePlayback(isPlaying: Boolean, player: VideoPlayerView) {
    if (isPlaying) {
        player.startPlayback()
    } else {
        player.pause()
    }
}

private fun pausePlayer(player: VideoPlayerView) {
    player.pause()
}
