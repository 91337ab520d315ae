package adn.analytics

import android.util.Base64
import kotlinx.serialization.json.JsonObject

/**
 * Turns the bid token's fields into the opaque string the publisher hands to its mediation:
 * the JSON text, URL-safe Base64 without padding or line breaks.
 */
class AdnDataConverter {

    fun encode(data: JsonObject): String =
        Base64.encodeToString(data.toString().toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
