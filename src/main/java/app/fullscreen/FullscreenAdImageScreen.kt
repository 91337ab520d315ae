/*
 * Renders a fullscreen image ad scene. Coil loads the file at filePath, and the view model is told
 * whether the load rendered or failed. A transparent layer over the image turns taps into
 * main-media clicks. Privacy, CTA, store overlay and close controls are then drawn on top from the
 * same state snapshot. The controls' callbacks send clicks, privacy taps and dismissals to the
 * view model.
 */
package app.fullscreen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

import app.ad.session.SceneViewModelWrapper
import app.ad.session.Visibility

import app.click.ClickPosition

import app.controls.CtaButton
import app.controls.privacyButtonContent
import app.controls.closeButton
import app.controls.storeOverlay

import app.ui.clickableElement
import app.ui.toErrorMessage

import coil3.compose.AsyncImage

import io.adn.sdk.publisher.AdnClickElement

@Composable
internal fun FullscreenAdImageScreen(viewModel: SceneViewModelWrapper, modifier: Modifier = Modifier) {
    val uiState by viewModel.uiState.collectAsState()

    Box(
        modifier = modifier.fillMaxSize(),
    ) {
        val state = uiState
        val promoted = state.promotedAppUiState

        // When filePath is null no image is drawn, and neither onRendered nor onError fires.
        state.filePath?.let { filePath ->
            AsyncImage(
                model = filePath,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                onSuccess = { viewModel.onRendered() },
                onError = { viewModel.onError(it.toErrorMessage()) },
            )
        }

        // This layer matches the parent's size so taps anywhere on the image count, and it comes
        // before the controls so they sit above it and receive their own taps first.
        Box(
            modifier = Modifier
                .matchParentSize()
                .clickableElement(
                    elementType = AdnClickElement.MainMedia,
                ) { element: AdnClickElement, x: Int, y: Int ->
                    viewModel.setVisibility(Visibility.Visible)

                    // This reads the delegated uiState when the tap happens, not the captured
                    // snapshot, so a redirection flag turned on after composition is already
                    // honored.
                    if (uiState.isRedirectionEnabled) {
                        viewModel.onClick(
                            element = element,
                            position = ClickPosition(x, y),
                            requestRedirect = true,
                        )
                    }
                },
        )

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

        // This overlay has no loading-card condition; it depends only on the config flag and a
        // non-null promoted app.
        if (state.config.storeOverlay.isEnabled && promoted != null) {
            storeOverlay(
                showDelaySeconds = state.config.storeOverlay.delaySeconds,
                isDismissible = state.config.storeOverlay.isCloseable,
                onCtaClick = { viewModel.onClick(AdnClickElement.StoreOverlay) },
                promotedApp = promoted,
                ctaConfig = state.config.cta,
            ).invoke(this)
        }

        // The close button is always drawn last and sits above the click layer; a tap dismisses as
        // not completed, and an outside tap reports a Close click.
        closeButton(
                config = state.effectiveCloseConfig,
            onClick = { viewModel.onDismissed(completed = false) },
            onOutsideClick = { viewModel.onClick(AdnClickElement.Close) },
            iconRes = state.effectiveCloseIcon,
            closeButtonText = state.closeButtonText,
        ).invoke(this)
    }
}
