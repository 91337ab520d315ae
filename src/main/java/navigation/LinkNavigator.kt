package navigation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import logging.Logger

/**
 * Opens an ad's links outside the app (ACTION_VIEW: browser or store).
 */
class LinkNavigator(private val activity: Activity) {
    fun open(url: String): Boolean =
        start(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

    /**
     * For a link to another app (market:, a custom scheme, or an intent: URI).
     */
    fun openExternal(url: String): Boolean = start(
        if (url.startsWith("intent:")) Intent.parseUri(url, Intent.URI_INTENT_SCHEME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        else Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )

    private fun start(intent: Intent): Boolean = try {
        activity.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        Logger.error(TAG, e)
        false
    }

    private companion object {
        const val TAG = "LinkNavigator"
    }
}
