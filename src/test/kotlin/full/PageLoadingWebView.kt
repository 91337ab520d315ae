package full

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView

/**
 * Robolectric's WebView loads nothing and tells its client nothing unless asked. An HTML scene
 * shows its WebView once the page has loaded, so this shadow keeps the WebView that was last asked
 * to load a page, for a test to finish or fail that load as a device's WebView would.
 */
@Implements(WebView::class)
class PageLoadingWebView : ShadowWebView() {
    @RealObject
    private lateinit var webView: WebView

    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        loading = webView
    }

    companion object {
        var loading: WebView? = null
    }
}
