/*
 * Moves the offset instantly, without animation, so the card follows the finger while dragging.
 */
package app.controls

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun dragOffset(
    offsetY: Animatable<Float, AnimationVector1D>,
    next: Float
) {
    offsetY.snapTo(next)
}
