/*
 * Holds what is needed to show a video ad: promoted-app details, close settings and text, a
 * redirection flag, an optional file path and video URL, and the mute state.
 */
package promo.ui

import ad.creative.config.AdCloseConfig
import ad.creative.config.AdConfig

data class Video(
    val uuid: String,
    val promotedAppUiState: PromotedAppUiState?,
    val effectiveCloseConfig: AdCloseConfig,
    val effectiveCloseIcon: Int,
    val closeButtonText: String,
    val isRedirectionEnabled: Boolean,
    val filePath: String? = null,
    val videoUrl: String? = null,
    val isMute: Boolean,
    val config: AdConfig.VideoConfig
)
