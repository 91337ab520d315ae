/*
 * Renders a fullscreen HTML ad scene from the view model's state flow by stacking layers in one
 * Box: the ad controller view when a controller exists, a loading card, and then the privacy, CTA,
 * store overlay and close controls. The controls come later in the Box, so they draw on top.
 * Render, dismiss, click and visibility events from each layer go back to the view model through
 * callbacks. Each control function returns box-scoped content, which is invoked with this Box as
 * receiver.
 */
package app.fullscreen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import app.R

import app.ad.session.FullscreenHtmlSceneViewModel

import app.controls.AdControllerView
import app.controls.CtaButton
import app.controls.privacyButtonContent
import app.controls.closeButton
import app.controls.storeOverlay

import io.adn.sdk.publisher.AdnClickElement

import promo.ui.resolveImage

@Composable
internal fun FullscreenAdHtmlScreen(viewModel: FullscreenHtmlSceneViewModel, modifier: Modifier = Modifier) {
    // Collecting as state recomposes the screen on each new emission of the view model's state
    // flow.
    val uiState by viewModel.uiState.collectAsState()

    Box(
        modifier = modifier.fillMaxSize(),
    ) {
        // Reading the delegated state once into a local keeps every layer below on the same
        // snapshot during this composition.
        val state = uiState
        val promoted = state.promotedAppUiState

        // Without a controller no ad content is drawn, but the overlay controls below still
        // render.
        if (state.controller != null) {
            AdControllerView(
                adController = state.controller,
                redirectionStrategy = state.config.redirectionStrategy,
                modifier = Modifier.fillMaxSize(),
                onRendered = { viewModel.onRendered() },
                onDismiss = { viewModel.onDismissed(completed = false) },
                onMainClick = { enabled, adnClickElement, clickPosition ->
                    viewModel.onClick(
                        adnClickElement ?: AdnClickElement.MainMedia,
                        clickPosition,
                        enabled,
                    )
                },
                onInteraction = { interaction ->
                    viewModel.setVisibility(interaction.visibility)
                },
            )
        }

        if (state.showLoadingCard) {
            // The image comes from the promoted app and is null when there is none.
            LoadingCard(
                imageUrl = promoted?.resolveImage(),
                title = stringResource(R.string.adnms_error_title),
            )
        }

        // Each control yields box-scoped content that is drawn in this box.
        if (state.config.privacy.isEnabled) {
            privacyButtonContent(
                config = state.config.privacy,
                onClick = { viewModel.onPrivacyClick() },
            ).invoke(this)
        }

        if (state.config.cta.isEnabled) {
            CtaButton(
                config = state.config.cta,
                promoted = promoted,
                onClick = { viewModel.onClick(AdnClickElement.Cta) },
            ).invoke(this)
        }

        // The overlay stays hidden while the loading card shows, and it needs a promoted app to
        // fill its content.
        if (state.config.storeOverlay.isEnabled && !state.showLoadingCard && promoted != null) {
            storeOverlay(
                showDelaySeconds = state.config.storeOverlay.delaySeconds,
                isDismissible = state.config.storeOverlay.isCloseable,
                onCtaClick = { viewModel.onClick(AdnClickElement.StoreOverlay) },
                promotedApp = promoted,
                ctaConfig = state.config.cta,
            ).invoke(this)
        }

        // The close button is always drawn and comes last, so it sits above every other layer; a
        // tap dismisses as not completed, and an outside tap is reported as a Close click.
        closeButton(
                config = state.effectiveCloseConfig,
            onClick = { viewModel.onDismissed(completed = false) },
            onOutsideClick = { viewModel.onClick(AdnClickElement.Close) },
            iconRes = state.effectiveCloseIcon,
            closeButtonText = state.closeButtonText,
        ).invoke(this)
    }
}
