/*
 * Carries a failed ad's numeric code and readable message to the publisher.
 */
package io.adn.sdk.publisher

data class AdnAdError(
    val errorCode: Int,
    val errorMessage: String,
)
