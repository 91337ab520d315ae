package app.controls

import android.view.View
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import app.lifecycle.observeLifecycle
import player.VideoPlayer

@Composable
fun StreamingVideoPlayer(
    modifier: Modifier = Modifier,
    playerFactory: () -> VideoPlayer,
    uuid: String,
    isPlaying: Boolean,
    startPosition: Long,
    isMuted: Boolean
) {
    // A new player is created only when uuid changes; other parameter changes reuse it.
    val player = remember(uuid) { playerFactory() }
    val playerView = remember(player) { player.view as View }

    LaunchedEffect(startPosition) {
        // A zero or negative position skips the seek. This runs again only when startPosition
        // changes.
        if (startPosition > 0L) {
            player.seekTo(startPosition)
        }
    }

    LaunchedEffect(isMuted) {
        player.muted = isMuted
    }

    // Trigger play/pause by state change
    LaunchedEffect(isPlaying) {
        if (isPlaying) {
            player.play()
        } else {
            player.pause()
        }
    }

    // On resume the requested play state is applied again, because the pause callback pauses the
    // player whatever isPlaying says.
    observeLifecycle(
        onResume = { setPlaying(isPlaying, player) },
        onPause = { pausePlayer(player) },
        onDispose = { releasePlayer(player) }
    )

    AndroidView(
        factory = {
            playerView
        },
        modifier = modifier.fillMaxSize()
    )
}

private fun releasePlayer(player: VideoPlayer) {
    player.release()
}

private fun setPlaying(
    isPlaying: Boolean,
    player: VideoPlayer
) {
    if (isPlaying) {
        player.play()
    } else {
        player.pause()
    }
}

private fun pausePlayer(player: VideoPlayer) {
    player.pause()
}
