/*
 * Shows a StreamingPlayer's view in Compose and drives it from the caller's state, with one player
 * per uuid. Seek, mute and play/pause each run in their own effect, which reruns only when that
 * input changes. Lifecycle callbacks pause the player in the background, reapply the wanted play
 * state in the foreground and release the player on dispose.
 */
package app.controls

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import app.lifecycle.ObserveLifecycle
import app.streaming.StreamingPlayer

@Composable
fun StreamingVideoPlayer(
    modifier: Modifier = Modifier,
    playerFactory: () -> StreamingPlayer,
    uuid: String,
    isPlaying: Boolean,
    startPosition: Long,
    isMuted: Boolean
) {
    // Keyed on uuid: a new uuid disposes the old player and its view, and creates new ones.
    key(uuid) {
        val player = remember(uuid) { playerFactory() }
        val playerView = remember(player) { player.view() }

        LaunchedEffect(startPosition) {
            // A start position of 0 or less triggers no seek, so the player keeps whatever
            // position it starts at.
            if (startPosition > 0L) {
                player.seekTo(startPosition)
            }
        }

        LaunchedEffect(isMuted) {
            player.setMuted(isMuted)
        }

        // Trigger play/pause by state change
        LaunchedEffect(isPlaying) {
            if (isPlaying) {
                player.play()
            } else {
                player.pause()
            }
        }

        // Going to the foreground calls play or pause from isPlaying, so returning from the
        // background resumes the player only when it is meant to play.
        ObserveLifecycle(
            onForeground = { setPlaying(isPlaying, player) },
            onBackground = { pausePlayer(player) },
            onDispose = { releasePlayer(player) }
        )

        AndroidView(
            factory = {
                playerView
            },
            modifier = modifier.fillMaxSize()
        )
    }
}

private fun releasePlayer(player: StreamingPlayer) {
    player.release()
}

private fun setPlaying(
    isPlaying: Boolean,
    player: StreamingPlayer
) {
    if (isPlaying) {
        player.play()
    } else {
        player.pause()
    }
}

private fun pausePlayer(player: StreamingPlayer) {
    player.pause()
}
