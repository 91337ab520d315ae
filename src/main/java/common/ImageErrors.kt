package common

import app.ui.toErrorMessage
import coil3.compose.AsyncImagePainter

/**
 * The message reported when a native image fails to load: the same as a scene image's.
 */
fun imageErrorMessage(state: AsyncImagePainter.State.Error): String = state.toErrorMessage()
