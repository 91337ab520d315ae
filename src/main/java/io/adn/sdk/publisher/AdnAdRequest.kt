/*
 * Describes an ad load; a bid fetch request names the placement to load.
 */
package io.adn.sdk.publisher

sealed class AdnAdRequest {
    data class AdBidFetchRequest(val placement: AdnAdPlacement) : AdnAdRequest()
}
