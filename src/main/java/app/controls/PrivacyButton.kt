/*
 * Draws a privacy icon button, and builds a BoxScope content lambda that places it in the corner
 * given by PrivacyConfig, with margin padding and colors converted from the config. Unlike the
 * mute and play buttons, it keeps no on/off state and has no clickable gate, so taps go straight
 * to onClick.
 */
package app.controls

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import ad.creative.config.PrivacyConfig
import resources.Icons
import design.OverlayDefaults
import design.toAlignment
import design.toBackgroundColor
import design.toIconColor

/**
 * The modifier has no default, so callers must supply the placement, as privacyButtonContent does
 * with align and padding.
 */
@Composable
internal fun PrivacyButton(
    modifier: Modifier,
    onClick: () -> Unit,
    backgroundColor: Color,
    iconColor: Color,
    icon: Int = Icons.privacy
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        IconButton(
            icon = icon,
            onClick = { onClick() },
            tint = iconColor,
            backgroundColor = backgroundColor,
            contentDescription = "privacy"
        )
    }
}

// Box content placing the privacy button in the configured corner.
@Composable
internal fun privacyButtonContent(
    config: PrivacyConfig,
    onClick: () -> Unit
): @Composable BoxScope.() -> Unit = {
    PrivacyButton(
        modifier = Modifier
            .align(config.corner.toAlignment())
            .padding(OverlayDefaults.MARGIN),
        onClick = onClick,
        backgroundColor = config.buttonBackgroundColor.toBackgroundColor(),
        iconColor = config.iconColor.toIconColor()
    )
}
