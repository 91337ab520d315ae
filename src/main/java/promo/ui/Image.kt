/*
 * Holds what is needed to show an image ad: promoted-app details, close settings and text, a
 * redirection flag, and an optional file path.
 */
package promo.ui

import ad.creative.config.AdCloseConfig
import ad.creative.config.AdConfig

data class Image(
    val uuid: String,
    val promotedAppUiState: PromotedAppUiState?,
    val effectiveCloseConfig: AdCloseConfig,
    val effectiveCloseIcon: Int,
    val closeButtonText: String,
    val isRedirectionEnabled: Boolean,
    val filePath: String? = null,
    val config: AdConfig.ImageConfig
)
