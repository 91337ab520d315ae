/*
 * Maps corner positions to layout direction: left corners give Ltr, right corners give Rtl.
 */
package app.controls

import androidx.compose.ui.unit.LayoutDirection
import ui.Position

fun Position.toLayoutDirection(): LayoutDirection = when (this) {
    Position.TopLeft,
    Position.BottomLeft -> LayoutDirection.Ltr
    Position.TopRight,
    Position.BottomRight -> LayoutDirection.Rtl
}
