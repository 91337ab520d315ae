package io.adn.sdk.publisher

/**
 * Gets the bid token; an empty token when the SDK could not start.
 */
fun interface AdnBidTokenCallback {
    fun onComplete(token: String)
}
