/*
 * Describes a loaded ad to the publisher: its id, price and optional creative id.
 */
package io.adn.sdk.publisher

data class AdnAdInfo(
    val id: String,
    val price: Double,
    val creativeId: String?,
)
