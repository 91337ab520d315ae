package io.adn.sdk.publisher

/**
 * The mediation platform the publisher runs the SDK under; stored by AdnFacade.setMediationType.
 */
enum class AdnMediationType {
    None,
    AdMob,
    AppLovin,
    LevelPlay,
    Custom,
}
