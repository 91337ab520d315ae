/*
 * Helpers that pick a promoted app's image and map end-card display modes to overlay blur modes.
 */
package promo.ui

import ad.creative.config.EndCardDisplayMode

/**
 * Uses the local file path first, then the icon URL, and yields null when both are null.
 */
internal fun PromotedAppUiState.resolveImage() = filePath ?: iconUrl

internal fun EndCardDisplayMode.toOverlayMode(): BlurMode = when (this) {
    EndCardDisplayMode.Overlay -> BlurMode.Transparent
    EndCardDisplayMode.Push -> BlurMode.None
    EndCardDisplayMode.BlurOverlay -> BlurMode.Blurred
}
