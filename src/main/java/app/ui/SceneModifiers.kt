package app.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.pointer.pointerInput
import coil3.compose.AsyncImagePainter
import io.adn.sdk.publisher.AdnClickElement

/** A scene's box: nothing it draws leaves it. */
fun Modifier.sceneContainer(): Modifier = clipToBounds()

/**
 * Reports each tap as a click on [elementType] at the tap's pixel position.
 */
fun Modifier.clickableElement(
    elementType: AdnClickElement,
    onClick: (AdnClickElement, Int, Int) -> Unit,
): Modifier = pointerInput(elementType) {
    detectTapGestures { offset -> onClick(elementType, offset.x.toInt(), offset.y.toInt()) }
}

/** The reason an image failed to load, as scene errors carry it. */
fun AsyncImagePainter.State.Error.toErrorMessage(): String =
    result.throwable.message ?: result.throwable.toString()
