/*
 * Draws a play/pause toggle icon button whose icon and click result both follow the playing flag
 * that the caller passes in.
 */
package app.controls

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import resources.Icons

@Composable
fun PlayButton(
    clickable: Boolean,
    playing: Boolean,
    onPlayStateChange: (Boolean) -> Unit,
    backgroundColor: Color,
    iconColor: Color,
    pauseIcon: Int = Icons.pause,
    playIcon: Int = Icons.play,
    enabled: Boolean = true
) {
    AnimatedVisibility(
        visible = true
    ) {
        // While playing is true, the pause icon shows and a click reports false. If clickable is
        // false, clicks do nothing.
        IconButton(
            icon = if (playing) pauseIcon else playIcon,
            onClick = { if (clickable) onPlayStateChange(!playing) },
            contentDescription = "Pause/Play",
            tint = iconColor,
            backgroundColor = backgroundColor,
            enabled = enabled
        )
    }
}
