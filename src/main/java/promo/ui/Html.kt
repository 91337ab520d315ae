/*
 * Holds what is needed to show an HTML ad: its uuid, optional promoted-app details, close settings
 * and text, an optional controller, and a loading-card flag.
 */
package promo.ui

import ad.controller.AdController
import ad.creative.config.AdCloseConfig
import ad.creative.config.AdConfig

data class Html(
    val uuid: String,
    val promotedAppUiState: PromotedAppUiState?,
    val effectiveCloseConfig: AdCloseConfig,
    val effectiveCloseIcon: Int,
    val closeButtonText: String,
    val controller: AdController? = null,
    val showLoadingCard: Boolean,
    val config: AdConfig.HtmlConfig
)
