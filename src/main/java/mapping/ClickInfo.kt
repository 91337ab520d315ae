package mapping

import app.ad.session.ClickData
import interaction.createClickData
import io.adn.sdk.publisher.AdnClickElement

/**
 * The click record of a native ad: one scene (index 0), no tap position. A click the publisher's
 * own clickable assets already report is not tracked again.
 */
fun clickInfo(element: AdnClickElement, nativeAssetsClickable: Boolean, externalBrowser: Boolean): ClickData =
    createClickData(
        sceneIndex = 0,
        sceneType = if (externalBrowser) "native" else "native_in_app_browser",
        element = element,
        position = null,
        trackingEnabled = !nativeAssetsClickable,
        shownAtMillis = null,
    )
