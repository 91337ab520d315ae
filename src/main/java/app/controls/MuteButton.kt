/*
 * Draws a mute toggle as a centered icon button, and builds a BoxScope content lambda that places
 * it in the corner named by MuteConfig, with margin padding and colors converted from the config.
 * The button keeps no mute state of its own: the caller passes the current muted flag, receives
 * the flipped value through onMuteChange, and must store it so recomposition shows the new icon.
 */
package app.controls

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import ad.creative.config.MuteConfig
import resources.Icons
import design.OverlayDefaults
import design.toAlignment
import design.toBackgroundColor
import design.toIconColor

/**
 * When clickable is false, taps are ignored and onMuteChange is never called. The enabled flag is
 * handed to IconButton on its own.
 */
@Composable
fun MuteButton(
    clickable: Boolean,
    muted: Boolean,
    onMuteChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color,
    iconColor: Color,
    mutedIcon: Int = Icons.muted,
    unmutedIcon: Int = Icons.unmuted,
    enabled: Boolean = true
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // The icon shows the current state. A click while muted=true reports false, and a click
        // while muted=false reports true.
        IconButton(
            icon = if (muted) mutedIcon else unmutedIcon,
            onClick = { if (clickable) onMuteChange(!muted) },
            contentDescription = "Mute/Unmute",
            tint = iconColor,
            backgroundColor = backgroundColor,
            enabled = enabled
        )
    }
}

// Box content placing the mute button in the configured corner.
@Composable
internal fun muteButtonContent(
    config: MuteConfig,
    clickable: Boolean,
    muted: Boolean,
    onMuteChange: (Boolean) -> Unit
): @Composable BoxScope.() -> Unit = {
    MuteButton(
        clickable = clickable,
        muted = muted,
        onMuteChange = onMuteChange,
        modifier = Modifier
            .align(config.corner.toAlignment())
            .padding(OverlayDefaults.MARGIN),
        backgroundColor = config.buttonBackgroundColor.toBackgroundColor(),
        iconColor = config.iconColor.toIconColor()
    )
}
