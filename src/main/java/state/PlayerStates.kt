/*
 * Builds the first fullscreen UI state for each creative kind from its template. Every state takes
 * the creative id as its uuid, the template's close config, the default close icon, the CTA text
 * as the close button label and the template itself as config. Video and image states turn
 * redirection on only under the KeepAll strategy, and a video starts unmuted.
 */
package state

import ad.creative.config.AdCreative
import ad.creative.config.AppStoreData
import ad.creative.config.RedirectionStrategy
import promo.ui.Html
import promo.ui.Image
import promo.ui.PromotedAppUiState
import promo.ui.Video
import resources.CloseIcons

/**
 * A scene's UI state before its asset is ready.
 */
internal fun AdCreative.VideoCreative.toFullscreenPlayerState() = Video(
    uuid = id.toString(),
    promotedAppUiState = promotedApp?.toUiState(),
    effectiveCloseConfig = template.closeConfig,
    effectiveCloseIcon = CloseIcons.DEFAULT,
    closeButtonText = template.cta.ctaText,
    isRedirectionEnabled = template.redirectionStrategy == RedirectionStrategy.KeepAll,
    isMute = false,
    config = template,
)

/**
 * An HTML scene carries no redirection flag, and its loading card starts hidden.
 */
internal fun AdCreative.HtmlCreative.toFullscreenPlayerState() = Html(
    uuid = id.toString(),
    promotedAppUiState = promotedApp?.toUiState(),
    effectiveCloseConfig = template.closeConfig,
    effectiveCloseIcon = CloseIcons.DEFAULT,
    closeButtonText = template.cta.ctaText,
    showLoadingCard = false,
    config = template,
)

internal fun AdCreative.ImageCreative.toFullscreenPlayerState() = Image(
    uuid = id.toString(),
    promotedAppUiState = promotedApp?.toUiState(),
    effectiveCloseConfig = template.closeConfig,
    effectiveCloseIcon = CloseIcons.DEFAULT,
    closeButtonText = template.cta.ctaText,
    isRedirectionEnabled = template.redirectionStrategy == RedirectionStrategy.KeepAll,
    config = template,
)

/**
 * The store icon URL, name and description fill the UI state; its first and fifth arguments stay
 * null.
 */
private fun AppStoreData.toUiState() = PromotedAppUiState(null, iconUrl, name, description, null)
