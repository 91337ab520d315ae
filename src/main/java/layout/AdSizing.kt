package layout

/**
 * The video properties a measurement session declares: whether it can be skipped, and after how
 * many seconds.
 */
data class AdSizing(val skippable: Boolean, val skipOffset: Float)
