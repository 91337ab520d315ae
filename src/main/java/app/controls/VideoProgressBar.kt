/*
 * Draws an ad video's playback progress as a thin rounded bar whose fill runs linearly from the
 * current position to the end. createVideoProgressBar turns a config into BoxScope content aligned
 * by the config, videoProgressBar animates the bar in and out, progressBar owns the animated
 * fraction and restarts it on each progress or visibility change, and drawProgressFill paints that
 * fraction each frame.
 */
package app.controls

import ad.creative.config.ProgressbarConfig
import ad.creative.config.PlaybackProgress
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import design.toAlignment
import design.toColor

@Composable
private fun progressBar(
    visible: Boolean,
    progress: PlaybackProgress?,
    modifier: Modifier = Modifier,
    color: Color
) {
    // Remembered so the fraction survives recomposition; it starts at the progress value, or 0
    // when progress is null.
    val animatable = remember { Animatable(progress?.value ?: 0f) }
    // Jump to the current position, then run linearly to the end over the remaining duration
    LaunchedEffect(progress, visible) {
        animatable.snapTo(progress?.value ?: 0f)
        if (visible) {
            // The tween lasts only the time left, e.g. duration 30000 and position 12000 give
            // 18000 ms to reach 1f; null progress gives 0 ms, so the bar jumps to full.
            animatable.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = ((progress?.duration ?: 0L) - (progress?.position ?: 0L)).toInt(),
                    easing = LinearEasing,
                ),
            )
        } else {
            // While hidden the bar stays frozen at the snapped position.
            animatable.stop()
        }
    }
    // Serves as both the bar height and the corner radius.
    val cornerRound = 4.dp

    Box(
        modifier = modifier
            .height(cornerRound)
            .drawBehind { drawProgressFill(animatable, cornerRound, color, this) },
    )
}

private fun drawProgressFill(
    animatable: Animatable<Float, AnimationVector1D>,
    cornerRound: Dp,
    color: Color,
    scope: DrawScope,
) {
    // Width is fraction times full width, e.g. 0.25 of 400 px draws 100 px; reading the value here
    // redraws each frame without recomposing.
    scope.drawRoundRect(
        color = color,
        topLeft = Offset.Zero,
        size = Size(
            width = animatable.value *  scope.size.width,
            height =  scope.size.height,
        ),
        cornerRadius = CornerRadius(
            with(scope) { cornerRound.toPx() },
            with(scope) { cornerRound.toPx() }
        ),
    )
}
@Composable
fun videoProgressBar(
    visible: Boolean,
    progress: PlaybackProgress?,
    modifier: Modifier,
    color: Color
) {
    // The caller's modifier gets fillMaxWidth here, so the inner bar is called without one.
    AnimatedVisibility(visible = visible, modifier = modifier.fillMaxWidth()) {
        progressBar(visible, progress, color = color)
    }
}

@Composable
fun createVideoProgressBar(
    config: ProgressbarConfig,
    visible: Boolean,
    progress: PlaybackProgress?
): @Composable BoxScope.() -> Unit {
    // The BoxScope receiver is what allows align with the configured position.
    return {
        videoProgressBar(
            visible,
            progress,
            modifier = Modifier.align(config.position.toAlignment()),
            config.color.toColor()
        )
    }
}
