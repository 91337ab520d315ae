/*
 * Returns box-scoped content for the call-to-action button, because align needs a Box parent. The
 * caller must invoke it inside a Box. The corner, background, label text and label colour all come
 * from the config. A tap runs onClick.
 */
package app.controls

import ad.creative.config.CtaConfig
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import design.OverlayDefaults
import design.toAlignment
import design.toColor
import promo.ui.PromotedAppUiState

/**
 * The call-to-action button in its configured corner. Box content, like the other controls.
 */
@Composable
fun CtaButton(
    config: CtaConfig,
    promoted: PromotedAppUiState?,
    onClick: () -> Unit,
): @Composable BoxScope.() -> Unit = {
    Button(
        onClick = onClick,
        modifier = Modifier
            .align(config.position.toAlignment())
            .padding(OverlayDefaults.MARGIN),
        colors = ButtonDefaults.buttonColors(containerColor = config.backgroundColor.toColor()),
    ) {
        // The label's text and colour come from the config, separate from the button's background.
        ButtonLabel(text = config.ctaText, color = config.textColor.toColor())
    }
}
