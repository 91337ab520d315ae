/*
 * Animates the drag offset back to zero over a 300 millisecond tween after a release that does not
 * dismiss.
 */
package app.controls

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun resetOffset(offsetY: Animatable<Float, AnimationVector1D>) {
    val animationSpec = tween<Float>(300)
    offsetY.animateTo(0f, animationSpec)
}
