/*
 * Turns vertical drags into a clamped downward offset. On release it either dismisses or animates
 * back to zero, launching each offset change in the caller's coroutine scope.
 */
package app.controls

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun PointerInputScope.detectDismissDrag(
    offsetY: Animatable<Float, AnimationVector1D>,
    dismissThresholdPx: Float,
    onDismiss: () -> Unit,
    scope: CoroutineScope,
    maxOffsetPx: Float
) {
    detectVerticalDragGestures(
        onDragEnd = {
            if (offsetY.value > dismissThresholdPx) {
                // Dismissal needs the offset strictly past the threshold; an offset exactly at the
                // threshold animates back.
                onDismiss()
            } else {
                scope.launch {
                    resetOffset(offsetY)
                }
            }
        },
        onVerticalDrag = { change, dragAmount ->
            change.consume()
            val next = (offsetY.value + dragAmount).coerceIn(0f, maxOffsetPx)
            scope.launch {
                // Each drag event snaps to the clamped value, so upward drags stop at 0 and
                // downward ones at maxOffsetPx.
                dragOffset(offsetY, next)
            }
        }
    )
}
