package ad.creative.config

/**
 * Where a click on a scene leads ([url], none when null) and the trackers it fires.
 */
sealed class ClickThroughConfig {
    abstract val url: String?
    abstract val clickTrackings: List<String>

    data class Basic(
        override val url: String?,
        override val clickTrackings: List<String>,
        val redirectionTracking: List<String>,
    ) : ClickThroughConfig()
}
