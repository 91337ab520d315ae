package io.adn.sdk.publisher.inappbrowser

/**
 * Implemented by the publisher to open ad links inside the app.
 */
interface AdnInAppBrowserLauncher {
    fun isInternalDeeplink(url: String): Boolean
    fun openInternalDeeplink(url: String)
    fun open(browser: AdnInAppBrowser)
}
