package ad.creative.config

/**
 * Where playback is, in milliseconds; [value] is the played fraction (0 while the length is
 * unknown).
 */
data class PlaybackProgress(
    val position: Long,
    val duration: Long,
) {
    val value: Float
        get() = if (duration > 0L) (position.toFloat() / duration).coerceIn(0f, 1f) else 0f
}
