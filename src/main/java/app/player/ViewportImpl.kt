/*
 * Fetches one ad over the network and turns the reply into either a fullscreen AdResponse or a
 * native creative, mapping the failures it catches to an AdLoadException with a reason code.
 */
package app.player

import ad.creative.config.AdContext
import ad.creative.config.AdResponse
import ad.creative.config.AdSettings
import ad.creative.config.AppStoreData
import ad.creative.config.BidResponse
import ad.creative.config.NativeCreative
import ad.error.AdLoadException
import ad.error.VastError
import ad.error.VastException
import ads.AdRequestFactory
import ads.mapVastResponse
import ads.parseVast
import ads.toAdModel
import app.ads.api.RequestBuilder
import app.ads.api.Viewport
import app.ads.data.JsonAdLoader
import app.ads.image.ImageLoader
import app.ads.sdk.SharedConfigs
import dto.AdModelDto
import io.adn.sdk.publisher.AdnAdPlacement
import mapping.toNativeCreative
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * The fullscreen ad fetch: builds the bid token and the ad request, posts it to the ad server's
 * /ads, then reads the answer: the per-creative config (ads.toAdModel), the VAST creatives
 * (ads.parseVast) and both joined by ads.mapVastResponse.
 */
class ViewportImpl(
    private val imageLoader: ImageLoader,
    private val adRequestFactory: AdRequestFactory,
    private val jsonAdLoader: JsonAdLoader,
    private val requestBuilder: RequestBuilder,
) : Viewport {

    /**
     * Network and HTTP-status failures come from post before the try, so they keep their own
     * codes; only decoding and mapping failures become INVALID_RESPONSE.
     */
    override suspend fun fetch(placement: AdnAdPlacement): AdResponse = withContext(Dispatchers.IO) {
        val body = post(placement)
        try {
            toAdResponse(placement, jsonAdLoader.decode(body))
        } catch (e: Exception) {
            throw AdLoadException(AdLoadException.INVALID_RESPONSE, "Unreadable ad answer: ${e.message}", e)
        }
    }

    /**
     * The native answer carries its ad in the template field (mapping.toNativeCreative).
     */
    override suspend fun fetchNative(placement: AdnAdPlacement): NativeCreative = withContext(Dispatchers.IO) {
        val body = post(placement)
        try {
            val dto = jsonAdLoader.decode<AdModelDto>(body)
            // A missing id becomes an empty string, and a missing template throws, which the catch
            // below turns into INVALID_RESPONSE.
            toNativeCreative(dto.id().orEmpty(), dto.template() ?: throw IllegalArgumentException("No native ad"))
        } catch (e: Exception) {
            throw AdLoadException(AdLoadException.INVALID_RESPONSE, "Unreadable ad answer: ${e.message}", e)
        }
    }

    /**
     * Posts the ad request for [placement] and returns the answer's body.
     */
    private suspend fun post(placement: AdnAdPlacement): String {
        val request = adRequestFactory.createRequest(requestBuilder.token(placement), placement)
        val answer = try {
            // Only IOException becomes NETWORK_ERROR here; other exceptions from the post pass
            // through unchanged.
            imageLoader.postJson(SharedConfigs.getNetworkConfig().serverUrl() + ADS_PATH, jsonAdLoader.encode(request))
        } catch (e: IOException) {
            throw AdLoadException(AdLoadException.NETWORK_ERROR, "Ad request failed: ${e.message}", e)
        }
        // 204, or a success with an empty body, is the server's "no fill".
        if (answer.status == 204 || (answer.isSuccess() && answer.body.isBlank())) {
            // 204 is checked before isSuccess, so it counts as no fill even with a body, and a 200
            // whose body is only whitespace is no fill too.
            throw AdLoadException(AdLoadException.NO_FILL, "No fill")
        }
        if (!answer.isSuccess()) {
            // Any other non-success status, such as 500, becomes SERVER_ERROR with the message "Ad
            // server error 500".
            throw AdLoadException(AdLoadException.SERVER_ERROR, "Ad server error ${answer.status}")
        }
        return answer.body
    }

    private fun toAdResponse(placement: AdnAdPlacement, dto: AdModelDto): AdResponse {
        val model = toAdModel(placement, dto)
        // A template without content is reported as a VAST error with no creatives, before any
        // parsing starts.
        val vast = parseVast(model.adTemplate.content ?: throw VastException(VastError.NoCreativesError))
        // Missing fields get defaults here: the id becomes empty, the timeout becomes 0 ms when
        // settings are absent, and metadata stays null when the reply has none.
        return mapVastResponse(
            vast,
            BidResponse(
                adConfig = model.adSlots,
                context = AdContext(id = dto.id().orEmpty(), price = dto.price()),
                placement = placement,
                settings = AdSettings(orientation = model.orientation, timeoutMs = dto.settings()?.timeoutMs ?: 0L),
                metadata = dto.metadata()?.let { AppStoreData(it.name, it.iconUrl, it.description) },
            ),
        )
    }

    private companion object {
        /**
         * Appended to the server URL from the shared network config on every post.
         */
        const val ADS_PATH = "/ads"
    }
}
