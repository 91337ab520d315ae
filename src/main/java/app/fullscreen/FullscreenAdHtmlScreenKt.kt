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
import app.controls.PrivacyButton
import app.controls.closeButton
import app.controls.storeOverlay

import io.adn.sdk.publisher.AdnClickElement

import promo.ui.AdUiUtils

/**
 * Children of the box stack in call order: ad content first, then the loading card, then the
 * controls, with the close button last so it sits above everything.
 */
@Composable
fun FullscreenAdHtmlScreen(viewModel: FullscreenHtmlSceneViewModel, modifier: Modifier = Modifier) {
    val uiState by viewModel.uiState.collectAsState()

    Box(
        modifier = modifier.fillMaxSize(),
    ) {
        // Read the state once so every check below in this pass uses the same snapshot.
        val state = uiState
        val promoted = state.promotedAppUiState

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
            LoadingCard(
                imageUrl = state.promotedAppUiState?.let { AdUiUtils.resolveImage(it) },
                appName = stringResource(R.string.adnms_error_title),
            )
        }

        // Each control yields box-scoped content that is drawn in this box.
        if (state.config.privacy.isEnabled) {
            PrivacyButton(
                config = state.config.privacy,
                onClick = { viewModel.onReady() },
            ).invoke(this)
        }

        if (state.config.cta.isEnabled) {
            CtaButton(
                config = state.config.cta,
                promoted = promoted,
                onClick = { viewModel.onClick(AdnClickElement.Cta) },
            ).invoke(this)
        }

        // The store overlay stays hidden while the loading card is shown and whenever there is no
        // promoted app.
        if (state.config.storeOverlay.isEnabled && !state.showLoadingCard && promoted != null) {
            storeOverlay(
                delaySeconds = state.config.storeOverlay.delaySeconds,
                isCloseable = state.config.storeOverlay.isCloseable,
                onClick = { viewModel.onClick(AdnClickElement.StoreOverlay) },
                promoted = promoted,
                style = state.config.cta,
            ).invoke(this)
        }

        // Always composed; its config decides what appears. Closing reports the ad as not
        // completed.
        closeButton(
                config = state.effectiveCloseConfig,
            onClose = { viewModel.onDismissed(completed = false) },
            onClick = { viewModel.onClick(AdnClickElement.Close) },
            icon = state.effectiveCloseIcon,
            timeToShowText = state.closeButtonText,
        ).invoke(this)
    }
}
