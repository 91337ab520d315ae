package io.adn.unityplugin.publisher

/**
 * Implemented by the Unity side: gets each SDK event as a JSON string.
 */
fun interface AdnUnityCallback {
    fun onEvent(json: String)
}
