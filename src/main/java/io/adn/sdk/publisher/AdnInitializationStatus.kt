/*
 * The SDK's start states: not started, starting, started, or failed to start.
 */
package io.adn.sdk.publisher

enum class AdnInitializationStatus {
    NotInitialized,
    Initializing,
    Success,
    Failure,
}
