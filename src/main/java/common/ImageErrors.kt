package common

import coil3.compose.AsyncImagePainter

/**
 * The message reported when a native image fails to load.
 */
fun imageErrorMessage(state: AsyncImagePainter.State.Error): String =
    "ImageError: ${state.result.throwable.message}"
