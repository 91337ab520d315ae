package ad.creative.config

/**
 * A point in a video: milliseconds from the start, or a percentage of its length.
 */
internal sealed class Offset {
    data class Absolute(val value: Long) : Offset()

    data class Percent(val value: Int) : Offset()
}
