/*
 * Builds the two close-style controls. CloseButtonCore nests a round, clickable icon inside a
 * padded, clickable margin. A tap on the icon is handled by the inner clickable and triggers
 * onClick, while a tap on the surrounding ring reaches the outer one and triggers onOutsideClick.
 * The enabled flag gates both clickables, and opacity fades the whole control. GoToStoreButton is
 * a Material button holding the store icon and a label.
 */
package app.controls

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import design.OverlayDefaults
import resources.Icons

/**
 * The close icon inside a margin of [OUTSIDE_MARGIN]: a tap on the icon closes ([onClick]), a tap
 * on the margin around it is [onOutsideClick]. [opacity] is the control's alpha.
 */
@Composable
fun CloseButtonCore(
    modifier: Modifier = Modifier,
    iconRes: Int,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit,
    enabled: Boolean,
    iconColor: Color,
    size: DpSize,
    opacity: Float,
) {
    // Alpha is applied outermost, so the margin and the icon fade together.
    Box(
        modifier = modifier
            .alpha(opacity)
            .clickable(enabled = enabled, onClick = onOutsideClick)
            .padding(OUTSIDE_MARGIN),
        contentAlignment = Alignment.Center,
    ) {
        // The footprint is size plus OUTSIDE_MARGIN on each side: a 32dp icon circle yields a 48dp
        // control. Clipping comes before background and clickable, so the fill and the press
        // ripple stay round.
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(OverlayDefaults.controlBackground)
                .clickable(enabled = enabled, onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            // The 4dp padding keeps the glyph inside the circle's edge.
            Icon(
                painter = painterResource(iconRes),
                contentDescription = "close",
                tint = iconColor,
                modifier = Modifier.padding(4.dp),
            )
        }
    }
}

/**
 * This margin is the only area that triggers onOutsideClick.
 */
private val OUTSIDE_MARGIN = 8.dp

/**
 * The go-to-store close: the store icon (tinted when [iconFilled]) and [text].
 */
@Composable
fun GoToStoreButton(
    text: String,
    onClick: () -> Unit,
    iconFilled: Boolean,
    contentColor: Color,
    height: Dp,
) {
    // This button has no enabled or alpha input, so it is always clickable.
    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(
            containerColor = OverlayDefaults.controlBackground,
            contentColor = contentColor,
        ),
    ) {
        // With Color.Unspecified, the painter keeps its own colours. The icon needs no description
        // because the text beside it labels the button.
        Icon(
            painter = painterResource(Icons.store),
            contentDescription = null,
            tint = if (iconFilled) contentColor else Color.Unspecified,
            modifier = Modifier.size(height),
        )
        // The label follows the icon in the button's row, 4dp apart.
        Text(text = text, modifier = Modifier.padding(start = 4.dp))
    }
}
