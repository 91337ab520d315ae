/*
 * Draws the promoted app card's call-to-action label as a Text whose string and color come from
 * the card's ctaConfig, with the color converted by toColor and a fixed 22 sp size.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import io.adn.sdk.internal.domain.model.ad.FullscreenAdSceneConfig
import io.adn.sdk.internal.ui.utils.toColor

// Content of the promoted app card's call-to-action button.
@Composable
internal fun RowScope.FullscreenAdPromotedAppCardCtaText(config: FullscreenAdSceneConfig.PromotedAppCard) {
    Text(
        text = config.ctaConfig.text,
        color = config.ctaConfig.textColor.toColor(),
        fontSize = 22.sp
    )
}
