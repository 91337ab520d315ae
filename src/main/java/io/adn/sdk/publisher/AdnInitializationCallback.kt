/*
 * Single-method callback that receives an AdnInitializationStatus when initialization completes.
 */
package io.adn.sdk.publisher

fun interface AdnInitializationCallback {
    fun onCompletion(status: AdnInitializationStatus)
}
