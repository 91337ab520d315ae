package io.adn.sdk.publisher

/**
 * The ad element a click landed on; [key] is its id in reports and in the HTML bridge.
 */
sealed class AdnClickElement(val key: String) {
    object MainMedia : AdnClickElement("main_media")
    object Cta : AdnClickElement("cta")
    object StoreOverlay : AdnClickElement("store_overlay")
    object Close : AdnClickElement("close")
    object Privacy : AdnClickElement("privacy")
}
