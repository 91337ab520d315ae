package io.adn.sdk.publisher

/**
 * Implemented by the publisher's native ad layout: it calls the given function when the user
 * clicks one of the ad's elements.
 */
interface AdnNativeInteractionHandler {
    fun setOnAdElementClick(onClick: (AdnClickElement) -> Unit)
}
