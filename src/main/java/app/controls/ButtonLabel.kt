/*
 * Renders the call-to-action text in a caller-chosen color at the shared overlay font size.
 */
package app.controls

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import design.OverlayDefaults

@Composable
internal fun ButtonLabel(
    text: String,
    color: Color
) {
    Text(
        text = text,
        color = color,
        fontSize = OverlayDefaults.ctaFontSize
    )
}
