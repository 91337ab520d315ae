package app.controls

import placement.Position

/**
 * Left corners map to LeftToRight and right corners to RightToLeft.
 */
fun Position.toLayoutDirection(): LayoutDirection = when (this) {
    Position.TopLeft,
    Position.BottomLeft -> LayoutDirection.LeftToRight
    Position.TopRight,
    Position.BottomRight -> LayoutDirection.RightToLeft
}
