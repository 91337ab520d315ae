package common

import androidx.compose.ui.graphics.Color

/**
 * Colours of the native video's play and mute buttons.
 */
object MediaControlColors {
    val iconColor = Color.White
    val backgroundColor = Color(0x80000000)
}
