/*
 * Hosts the controller's WebView and turns the controller's state and events into the scene
 * callbacks. The rendered flag is turned into a one-time onRendered call for each time it becomes
 * true. The event stream is sorted by type: Open and Click pass through the redirection check
 * before becoming a main click, while Close and Interaction are always forwarded. The callbacks
 * are read through updated-state holders, so long-running effects reach the latest lambdas without
 * restarting.
 */
package app.controls

import ad.controller.AdController
import ad.controller.AdControllerAction
import ad.controller.AdInteraction
import ad.creative.config.RedirectionStrategy
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import app.click.ClickPosition
import io.adn.sdk.publisher.AdnClickElement

/**
 * Shows an HTML scene's WebView and turns its page's actions into the scene's callbacks. The
 * [redirectionStrategy] decides which of the page's clicks go through: all of them, only those
 * after a tap, or none.
 */
@Composable
internal fun AdControllerView(
    adController: AdController,
    redirectionStrategy: RedirectionStrategy,
    modifier: Modifier = Modifier,
    onRendered: () -> Unit,
    onDismiss: () -> Unit,
    onMainClick: (Boolean, AdnClickElement?, ClickPosition?) -> Unit,
    onInteraction: (AdInteraction) -> Unit,
) {
    val rendered by adController.isRendered.collectAsState()
    // These holders let the effects below keep running across recompositions while still calling
    // the newest lambdas passed in.
    val currentOnRendered by rememberUpdatedState(onRendered)
    val currentOnDismiss by rememberUpdatedState(onDismiss)
    val currentOnMainClick by rememberUpdatedState(onMainClick)
    val currentOnInteraction by rememberUpdatedState(onInteraction)

    // Runs on first composition as well, so an ad that is already rendered reports at once. It
    // fires again if the flag drops to false and then returns to true.
    LaunchedEffect(rendered) {
        if (rendered) currentOnRendered()
    }

    // A new controller or strategy cancels this collector and starts a fresh one, so events are
    // never delivered twice.
    LaunchedEffect(adController, redirectionStrategy) {
        adController.events.collect { action ->
            when (action) {
                is AdControllerAction.Open ->
                    if (redirectionStrategy.allows(action.position)) currentOnMainClick(true, action.element, action.position)
                is AdControllerAction.Click ->
                    if (redirectionStrategy.allows(action.position)) currentOnMainClick(true, action.element, action.position)
                // Close is not subject to the redirection strategy.
                AdControllerAction.Close -> currentOnDismiss()
                is AdControllerAction.Interaction -> currentOnInteraction(action.interaction)
            }
        }
    }

    // The factory runs once. The WebView is detached from any earlier parent because an Android
    // view can have only one parent. Without a WebView, an empty View stands in its place.
    AndroidView(
        factory = { context ->
            adController.webView?.also { (it.parent as? ViewGroup)?.removeView(it) } ?: View(context)
        },
        modifier = modifier,
    )
}

/**
 * For example, OnlyClick with a null position returns false, so that click is dropped.
 */
private fun RedirectionStrategy.allows(tap: ClickPosition?): Boolean = when (this) {
    RedirectionStrategy.KeepAll -> true
    RedirectionStrategy.OnlyClick -> tap != null
    RedirectionStrategy.DisableAll -> false
}
