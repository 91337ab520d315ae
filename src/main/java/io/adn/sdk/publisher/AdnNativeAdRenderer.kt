package io.adn.sdk.publisher

import android.net.Uri
import android.view.View
import androidx.compose.runtime.Composable

/**
 * The loaded native ad's assets and views, for the publisher to lay out.
 */
interface AdnNativeAdRenderer {
    val uuid: String
    val title: String?
    val iconUri: Uri?
    val body: String?
    val callToAction: String?
    val advertiser: String?
    val aspectRatio: Float
    val mainMediaView: View?
    val privacyView: View?
    fun customData(type: Int): String?
    /** Lets the publisher's own views report clicks on the ad's elements. */
    fun bindInteractionHandler(interactionHandler: AdnNativeInteractionHandler)
    fun customMedia(type: Int): Uri?
    fun destroy()
    fun mainMediaComposable(onClicked: () -> Unit): @Composable () -> Unit
}
