/*
 * Renders an ad's close control in one of four styles selected by CloseButtonType. drawCloseButton
 * converts the delay from seconds to milliseconds and starts a lifecycle countdown only when that
 * delay is positive. It then hands the remaining time to a private composable for the chosen
 * style. The progress style ticks every 200 ms and turns time left into a fraction; the other
 * styles tick every second. closeButton maps an AdCloseConfig onto these parameters and returns a
 * BoxScope lambda, so the caller composes it inside its own Box.
 */
package app.controls

import ad.creative.config.AdCloseConfig
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.sp
import app.lifecycle.LifecycleCountdown
import app.lifecycle.rememberLifecycleCountdownState
import design.OverlayDefaults
import design.closeButtonBackground
import design.toAlignment
import design.toColor
import design.toDpSize
import ui.CloseButtonType
import resources.CloseIcons

/**
 * Remembers countdown state for the given duration and tick, passes it to LifecycleCountdown, and
 * returns the state's current time left to the caller.
 */
@Composable
private fun countdownTimeLeft(
    durationMillis: Long,
    intervalMillis: Long
): Long {
    val countdown = rememberLifecycleCountdownState(durationMillis, intervalMillis)
    LifecycleCountdown(countdown)
    return countdown.timeLeft
}

/**
 * Shows whole seconds remaining in a background box, then swaps to the enabled close icon.
 */
@Composable
private fun CloseTextButton(
    timeLeft: Long,
    color: Color,
    size: DpSize,
    opacity: Float,
    iconRes: Int,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit
) {
    // Integer division truncates, so 2500 ms shows "2" and 999 ms gives 0. The icon therefore
    // appears once less than a full second remains, not only at exactly zero.
    val secondsLeft = (timeLeft / 1000L).toInt()
    if (secondsLeft == 0) {
        CloseButtonCore(
            iconRes = iconRes,
            onClick = onClick,
            onOutsideClick = onOutsideClick,
            enabled = true,
            iconColor = color,
            size = size,
            opacity = opacity
        )
    } else {
        // Remaining seconds are shown in place of the close icon
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.size(size).closeButtonBackground()
        ) {
            Text(
                text = secondsLeft.toString(),
                color = color,
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Emits nothing until the countdown reaches exactly zero, then shows a filled store button sized
 * only by height. This style takes no outside-click handler.
 */
@Composable
private fun GoToStoreCloseButton(
    timeLeft: Long,
    color: Color,
    size: DpSize,
    closeButtonText: String,
    onClick: () -> Unit
) {
    if (timeLeft == 0L) {
        GoToStoreButton(
            text = closeButtonText,
            onClick = onClick,
            iconFilled = true,
            contentColor = color,
            height = size.height
        )
    }
}

/**
 * Nothing is drawn during the delay, so the close control stays hidden until the time left is
 * exactly zero.
 */
@Composable
private fun InvisibleCloseButton(
    timeLeft: Long,
    iconRes: Int,
    color: Color,
    size: DpSize,
    opacity: Float,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit
) {
    if (timeLeft == 0L) {
        CloseButtonCore(
            iconRes = iconRes,
            onClick = onClick,
            onOutsideClick = onOutsideClick,
            enabled = true,
            iconColor = color,
            size = size,
            opacity = opacity
        )
    }
}

/**
 * Keeps the close icon visible but disabled while a ring shows the remaining fraction of the
 * delay.
 */
@Composable
private fun ProgressCloseButton(
    progress: Float,
    color: Color,
    disabledColor: Color,
    progressColor: Color,
    size: DpSize,
    opacity: Float,
    iconRes: Int,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit
) {
    // Smooths the 200 ms progress steps so the ring moves continuously instead of jumping on each
    // tick.
    val animatedProgress by animateFloatAsState(
        targetValue = progress,
        animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
        label = ""
    )
    // The button becomes active once the remaining progress reaches zero
    val isEnabled = progress == 0f
    Box(contentAlignment = Alignment.Center) {
        // While progress is above zero, the button is composed disabled and tinted with
        // disabledColor. The enabled check uses the raw progress, not the animated value.
        CloseButtonCore(
            modifier = Modifier,
            iconRes = iconRes,
            onClick = onClick,
            onOutsideClick = onOutsideClick,
            enabled = isEnabled,
            iconColor = if (isEnabled) color else disabledColor,
            size = size,
            opacity = opacity
        )
        // The ring is drawn around the button, enlarged by its stroke width
        CircularProgressIndicator(
            progress = { animatedProgress },
            modifier = Modifier.size(
                size + DpSize(OverlayDefaults.progressStrokeWidth, OverlayDefaults.progressStrokeWidth)
            ),
            color = progressColor,
            strokeWidth = OverlayDefaults.progressStrokeWidth
        )
    }
}

/**
 * The BoxScope receiver is what allows align() with the configured position. clickableRatio is
 * passed through as the button opacity.
 */
@Composable
fun closeButton(
    config: AdCloseConfig,
    onClick: () -> Unit,
    iconRes: Int = CloseIcons.DEFAULT,
    onOutsideClick: () -> Unit,
    closeButtonText: String
): @Composable BoxScope.() -> Unit = {
    drawCloseButton(
        type = config.type,
        delaySeconds = config.delay,
        onClick = onClick,
        onOutsideClick = onOutsideClick,
        modifier = Modifier
            .align(config.position.toAlignment())
            .padding(OverlayDefaults.padding),
        size = config.size.toDpSize(),
        color = config.color.toColor(),
        opacity = config.clickableRatio,
        iconRes = iconRes,
        closeButtonText = closeButtonText
    )
}

@Composable
fun drawCloseButton(
    type: CloseButtonType,
    delaySeconds: Int,
    onClick: () -> Unit,
    onOutsideClick: () -> Unit,
    opacity: Float = 1f,
    modifier: Modifier,
    color: Color,
    size: DpSize,
    disabledColor: Color = OverlayDefaults.disabledColor,
    progressColor: Color = OverlayDefaults.progressColor,
    iconRes: Int = CloseIcons.DEFAULT,
    closeButtonText: String
) {
    // The incoming modifier, including any alignment and padding, is applied to this wrapper Box
    // rather than to the button itself.
    Box(modifier = modifier) {
        // Converted as Long to avoid Int overflow; a delay of 5 becomes 5000 ms.
        val delayMillis = delaySeconds * 1000L
        when (type) {
            CloseButtonType.CountdownWithClose -> {
                // A zero or negative delay skips the countdown, so the icon is shown and enabled
                // immediately.
                val timeLeft = if (delayMillis > 0L) countdownTimeLeft(delayMillis, 1000L) else 0L
                CloseTextButton(
                    timeLeft,
                    color,
                    size,
                    opacity,
                    iconRes,
                    onClick,
                    onOutsideClick
                )
            }

            CloseButtonType.ProgressbarWithClose -> {
                // Fraction of the delay that is still left
                val progress = if (delayMillis > 0L) {
                    // Remaining time divided by total delay: with a 5000 ms delay and 4000 ms
                    // left, progress is 0.8, falling to 0 when the delay ends.
                    countdownTimeLeft(delayMillis, 200L).toFloat() / delayMillis
                } else {
                    // No delay means no remaining progress, so the button starts enabled.
                    0f
                }
                ProgressCloseButton(
                    progress,
                    color,
                    disabledColor,
                    progressColor,
                    size,
                    opacity,
                    iconRes,
                    onClick,
                    onOutsideClick
                )
            }

            CloseButtonType.SimpleCross -> {
                // Same one-second countdown as the text style; the result only gates whether the
                // icon appears.
                val timeLeft = if (delayMillis > 0L) countdownTimeLeft(delayMillis, 1000L) else 0L
                InvisibleCloseButton(
                    timeLeft,
                    iconRes,
                    color,
                    size,
                    opacity,
                    onClick,
                    onOutsideClick
                )
            }

            CloseButtonType.GoToStore -> {
                // Uses the one-second countdown; the store button appears only when the time left
                // is exactly zero.
                val timeLeft = if (delayMillis > 0L) countdownTimeLeft(delayMillis, 1000L) else 0L
                GoToStoreCloseButton(
                    timeLeft,
                    color,
                    size,
                    closeButtonText,
                    onClick
                )
            }
        }
    }
}
