/*
 * Draws a fixed 36dp round control showing one drawable, tinted and set on the given background.
 * When disabled, it looks the same but ignores taps.
 */
package app.controls

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * A round control showing one drawable; disabled, it ignores taps.
 */
@Composable
fun IconButton(
    icon: Int,
    onClick: () -> Unit,
    contentDescription: String,
    tint: Color,
    backgroundColor: Color,
    enabled: Boolean = true,
) {
    // Clipping comes before background and clickable, so the fill and the press ripple stay
    // circular. A disabled button is drawn unchanged.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(backgroundColor)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The 6dp padding on each side leaves 24dp for the glyph: 36 − 2×6 = 24.
        Icon(
            painter = painterResource(icon),
            contentDescription = contentDescription,
            tint = tint,
            modifier = Modifier.padding(6.dp),
        )
    }
}
