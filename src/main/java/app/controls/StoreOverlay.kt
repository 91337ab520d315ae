/*
 * Builds a store promotion card that slides into a Box after a delay and, if dismissible, can be
 * dragged down to hide. Both overloads return a composable lambda with a BoxScope receiver, so the
 * result must be invoked inside a Box. The first overload maps app state and CTA config onto the
 * second, which owns the visibility state. The CTA button only calls onCtaClick and never hides
 * the card.
 */
package app.controls

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import ad.creative.config.CtaConfig
import kotlinx.coroutines.delay
import promo.ui.PromotedAppUiState
import promoted.storeSubtitle
import design.OverlayDefaults
import design.toColor
import kotlin.math.roundToInt

/**
 * Passes the app name, store subtitle, description, CTA text and converted colors to the second
 * overload, then runs its content on this BoxScope.
 */
@Composable
fun storeOverlay(
    showDelaySeconds: Double = 1.0,
    isDismissible: Boolean = true,
    onCtaClick: () -> Unit,
    onDismiss: () -> Unit = {},
    alignment: Alignment = Alignment.BottomCenter,
    contentPadding: PaddingValues = OverlayDefaults.contentPadding,
    promotedApp: PromotedAppUiState,
    ctaConfig: CtaConfig
): @Composable BoxScope.() -> Unit = {
    storeOverlay(
        showDelaySeconds,
        isDismissible,
        onCtaClick,
        onDismiss,
        alignment,
        contentPadding,
        promotedApp.name,
        storeSubtitle(promotedApp),
        promotedApp.description,
        ctaConfig.ctaText,
        ctaConfig.backgroundColor.toColor(),
        ctaConfig.textColor.toColor()
    ).invoke(this)
}

@Composable
fun storeOverlay(
    showDelaySeconds: Double = 1.0,
    isDismissible: Boolean = true,
    onCtaClick: () -> Unit,
    onDismiss: () -> Unit = {},
    alignment: Alignment = Alignment.BottomCenter,
    contentPadding: PaddingValues = OverlayDefaults.contentPadding,
    title: String?,
    subtitle: String?,
    description: String?,
    ctaText: String,
    ctaBackgroundColor: Color,
    ctaTextColor: Color
): @Composable BoxScope.() -> Unit = {
    var isVisible by remember { mutableStateOf(false) }
    val dragDistance = 68.dp

    // Shows the overlay once the delay has passed
    LaunchedEffect(Unit) {
        // Seconds become milliseconds by truncation: 1.5 gives 1500 ms and 0.0004 gives 0, which
        // shows the card at once. Keyed on Unit, so later delay changes are ignored.
        delay((showDelaySeconds * 1000).toLong())
        // Setting this to true starts the 800 ms slide-up from one full card height below; the
        // drag dismiss sets it false for the 500 ms slide-down.
        isVisible = true
    }

    AnimatedVisibility(
        visible = isVisible,
        modifier = Modifier.align(alignment).padding(contentPadding),
        enter = slideInVertically(animationSpec = tween(800), initialOffsetY = { it }),
        exit = slideOutVertically(animationSpec = tween(500), targetOffsetY = { it })
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    if (isDismissible) {
                        // Hiding first starts the exit animation, then tells the caller; nothing
                        // here sets isVisible back to true afterwards.
                        Modifier.dragDismissable(
                            maxOffset = dragDistance,
                            onDismiss = {
                                isVisible = false
                                onDismiss()
                            }
                        )
                    } else {
                        Modifier
                    }
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the texts all the width the button leaves, and null texts are
            // skipped rather than drawn empty.
            Column(modifier = Modifier.weight(1f)) {
                title?.let { Text(text = it) }
                subtitle?.let { Text(text = it) }
                description?.let { Text(text = it) }
            }
            // Only the container color is set here; the label color reaches the text through
            // ButtonLabel.
            Button(
                onClick = onCtaClick,
                colors = ButtonDefaults.buttonColors(containerColor = ctaBackgroundColor)
            ) {
                ButtonLabel(
                    text = ctaText,
                    color = ctaTextColor
                )
            }
        }
    }
}

/**
 * Shifts the element down by an animated amount and feeds vertical drags to detectDismissDrag.
 * Because of composed, each use gets its own remembered Animatable and scope.
 */
private fun Modifier.dragDismissable(
    maxOffset: Dp,
    thresholdFraction: Float = 0.5f,
    onDismiss: () -> Unit
): Modifier = composed {
    val offsetY = remember { Animatable(0f) }
    val density = LocalDensity.current
    val maxOffsetPx = with(density) { maxOffset.toPx() }
    // At density 2.0, 68 dp gives maxOffsetPx 136, and the default 0.5 fraction puts the threshold
    // at 68 px.
    val dismissThresholdPx = maxOffsetPx * thresholdFraction
    val scope = rememberCoroutineScope()

    // Reading offsetY inside the offset lambda moves the card during placement, rounded to whole
    // pixels, so 33.6 becomes 34.
    this
        .offset { IntOffset(0, offsetY.value.roundToInt()) }
        .pointerInput(Unit) {
            detectDismissDrag(
                offsetY,
                dismissThresholdPx,
                onDismiss,
                scope,
                maxOffsetPx
            )
        }
}
