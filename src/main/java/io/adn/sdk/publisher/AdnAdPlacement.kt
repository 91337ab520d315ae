package io.adn.sdk.publisher

/**
 * The ad formats the SDK serves. [value] is the format's name as sent to the ad server and to Unity
 * ("adFormat").
 */
enum class AdnAdPlacement(val value: String) {
    INTERSTITIAL("interstitial"),
    REWARDED("rewarded"),
    NATIVE("native"),
}
