package ad.controller

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebResourceErrorCompat
import androidx.webkit.WebViewClientCompat
import app.ad.session.Visibility
import app.click.ClickPosition
import app.video.view.GestureWebView
import io.adn.sdk.publisher.AdnClickElement
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import playable.bridge.MraidCommand
import playable.bridge.PlayableAnalyticsBridge
import playable.event.PlayableEvent
import java.io.File
import java.io.IOException

/**
 * Shows an HTML scene in a WebView: loads its file or URL, reports taps, turns mraid:// commands
 * into actions (open is a click, close a dismiss) and passes the playable's analytics events on
 * (cta_click is a CTA click).
 */
class AdController {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val analyticsBridge = PlayableAnalyticsBridge()
    private val rendered = MutableStateFlow(false)
    private val actions = MutableSharedFlow<AdControllerAction>(extraBufferCapacity = 16)

    /** The tap that came last, which an open command is attributed to. */
    private var lastTap: ClickPosition? = null

    /** Null until a load creates it (on the main thread). */
    var webView: GestureWebView? = null
        private set

    /** True once the page finished loading. */
    val isRendered: StateFlow<Boolean> = rendered

    val events: SharedFlow<AdControllerAction> = actions

    /** The load in progress: completes when its page finished, fails when its main frame fails. */
    private var pageLoad = CompletableDeferred<Unit>()

    suspend fun loadFile(activity: Activity, file: File): Result<Unit> = runCatching {
        val html = withContext(Dispatchers.IO) { file.readText() }
        load(activity) { loadHtml(html) }
    }

    suspend fun loadUrl(activity: Activity, url: String): Result<Unit> = runCatching {
        load(activity) { openUrl(url) }
    }

    private suspend fun load(activity: Activity, start: GestureWebView.() -> Unit) = withContext(Dispatchers.Main) {
        val page = CompletableDeferred<Unit>().also { pageLoad = it }
        createWebView(activity).start()
        page.await()
    }

    /** Tells the page it is on screen (MRAID ready event). */
    fun markReady() {
        scope.launch { webView?.runJavaScript(READY_SCRIPT) }
    }

    fun destroy() {
        scope.cancel()
        webView?.destroy()
        webView = null
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun createWebView(activity: Activity): GestureWebView {
        webView?.let { return it }
        return AdWebView(activity).apply {
            setJavaScriptEnabled(true)
            setAutoPlayMediaEnabled(true)
            setFileAndContentAccessEnabled(false)
            setZoomEnabled(false)
            webViewClient = Client()
            addJavascriptInterface(analyticsBridge, BRIDGE_NAME)
            setTouchCallbacks(
                onTouch = { actions.tryEmit(AdControllerAction.Interaction(AdInteraction(Visibility.Visible))) },
                onClick = { lastTap = it },
                onSwipe = {},
            )
            scope.launch {
                analyticsBridge.eventFlow.collect { tracked ->
                    if (tracked.event == PlayableEvent.CtaClick) {
                        actions.tryEmit(AdControllerAction.Click(AdnClickElement.Cta, lastTap))
                    }
                }
            }
            webView = this
        }
    }

    /**
     * Turns a navigation into an action; true when the ad handles it rather than the WebView.
     */
    internal fun handleUri(uri: Uri): Boolean {
        return when (val command = MraidCommand.parse(uri) ?: return false) {
            is MraidCommand.OpenCommand -> {
                actions.tryEmit(AdControllerAction.Open(command.clickedElement, lastTap))
                true
            }
            is MraidCommand.CloseCommand -> {
                actions.tryEmit(AdControllerAction.Close)
                true
            }
            // Other commands change nothing in a fullscreen scene.
            else -> true
        }
    }

    private inner class Client : WebViewClientCompat() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            handleUri(request.url)

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
            handleUri(Uri.parse(url))

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            rendered.value = false
        }

        override fun onPageFinished(view: WebView, url: String?) {
            rendered.value = true
            pageLoad.complete(Unit)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceErrorCompat) {
            if (request.isForMainFrame) pageLoad.completeExceptionally(IOException("page failed to load: ${request.url}"))
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            if (request.isForMainFrame) {
                pageLoad.completeExceptionally(IOException("page answered ${errorResponse.statusCode}: ${request.url}"))
            }
        }
    }

    private class AdWebView(activity: Activity) : GestureWebView(activity)

    private companion object {
        /** The name the page calls the analytics bridge by: AdnPlayable.track("cta_click"). */
        const val BRIDGE_NAME = "AdnPlayable"
        const val READY_SCRIPT = "window.mraid && typeof mraid.fireReadyEvent === 'function' && mraid.fireReadyEvent();"
    }
}

/**
 * What the page asks of its scene.
 */
sealed class AdControllerAction {
    /** The page opened its link; [element] is the one it names, [position] the last tap. */
    data class Open(val element: AdnClickElement?, val position: ClickPosition?) : AdControllerAction()

    /** The playable reported a click on [element]. */
    data class Click(val element: AdnClickElement, val position: ClickPosition?) : AdControllerAction()

    object Close : AdControllerAction()

    data class Interaction(val interaction: AdInteraction) : AdControllerAction()
}

/**
 * A touch on the page: the user sees it.
 */
data class AdInteraction(val visibility: Visibility)
