package app.player2

/**
 * Callbacks take Any?, so receivers must check what type they get.
 */
data class StreamingPlayerConfig(
    val videoUrl: String,
    val loopPlayback: Boolean,
    val enableZoomMode: Boolean,
    val onFirstFrameRendered: () -> Unit,
    val onPlayerStateChanged: (Any?) -> Unit,
    val onError: (Any?) -> Unit,
)
