package ad.creative.config

/**
 * What a click on a native ad does.
 */
sealed interface ActionConfig {
    /**
     * Opens [url] (in the publisher's in-app browser when [inAppBrowser] and a launcher is set) and
     * fires [clickTrackings].
     */
    data class OpenUrl(
        override val url: String?,
        val inAppBrowser: Boolean,
        val params: List<String>,
        override val clickTrackings: List<String>,
    ) : ClickThroughConfig(), ActionConfig
}
