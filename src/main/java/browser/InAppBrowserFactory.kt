package browser

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowser
import navigation.LinkNavigator
import tracking.AdTracker
import util.parseLink

/**
 * Builds the in-app browser that the publisher's launcher opens for a native ad click.
 */
class InAppBrowserFactory {
    /**
     * [params] are "name=value" pairs added to the page's query.
     */
    fun create(
        activity: Activity,
        clickCount: Int,
        url: String,
        params: List<String>,
        adTracker: AdTracker,
        navigator: LinkNavigator,
    ): AdnInAppBrowser = InAppBrowser(withParams(url, params), navigator)

    private fun withParams(url: String, params: List<String>): String {
        if (params.isEmpty()) return url
        val builder = Uri.parse(url).buildUpon()
        params.map { it.split("=", limit = 2) }.forEach { builder.appendQueryParameter(it[0], it.getOrElse(1) { "" }) }
        return builder.build().toString()
    }
}

/**
 * A WebView showing [url]; links to other apps leave it through the navigator.
 */
private class InAppBrowser(override val url: String, private val navigator: LinkNavigator) : AdnInAppBrowser {
    override fun createView(context: Context): View = WebView(context).apply {
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val link = request.url.toString()
                return parseLink(link).isExternalScheme() && navigator.openExternal(link)
            }
        }
        loadUrl(this@InAppBrowser.url)
    }
}
