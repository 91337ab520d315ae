package io.adn.sdk.publisher.inappbrowser

import android.content.Context
import android.view.View

/**
 * A page the SDK asks the publisher's launcher to open in an in-app browser.
 */
interface AdnInAppBrowser {
    /** The page to show. */
    val url: String

    /** A view showing the page, for the launcher to put on screen. */
    fun createView(context: Context): View
}
