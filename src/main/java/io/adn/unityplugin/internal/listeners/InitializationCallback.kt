/*
 * Relays SDK initialization completion to Unity as one JSON event, such as
 * {"name":"OnSdkInitializedEvent","isSuccessfullyInitialized":true} on Success. Any status other
 * than Success or Failure sends nothing, and a null callback drops the event. Exceptions while
 * building or sending are caught and logged under the "AdnSdk" tag.
 */
package io.adn.unityplugin.internal.listeners

import android.util.Log

import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnInitializationStatus
import io.adn.unityplugin.publisher.AdnUnityCallback

import org.json.JSONObject

internal class InitializationCallback(private val unityCallback: AdnUnityCallback?) : AdnInitializationCallback {
    override fun onCompletion(status: AdnInitializationStatus) {
        when (status) {
            AdnInitializationStatus.Success -> forwardUnityEvent(isSuccess = true)
            AdnInitializationStatus.Failure -> forwardUnityEvent(isSuccess = false)
            else -> {}
        }
    }

    private fun buildSdkInitializedArgs(isSuccess: Boolean): JSONObject {
        val eventArgs = JSONObject()

        eventArgs.put("name", "OnSdkInitializedEvent")
        eventArgs.put("isSuccessfullyInitialized", isSuccess)

        return eventArgs
    }

    private fun forwardUnityEvent(isSuccess: Boolean) {
        // Catching here keeps a failure in the Unity bridge from propagating back into the SDK's
        // completion call.
        runCatching {
            unityCallback?.let { callback ->
                val eventArgs = buildSdkInitializedArgs(isSuccess)
                callback.onEvent(eventArgs.toString())
            }
        }.onFailure {
            Log.e(
                "AdnSdk",
                "[AdnUnityPlugin] ERROR: Failed to forward unity event OnSdkInitializedEvent - ${it.message}",
            )
        }
    }
}
