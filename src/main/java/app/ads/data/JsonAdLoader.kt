package app.ads.data

import kotlinx.serialization.json.Json

/**
 * Decodes the ad server's JSON answers with the component's Json (unknown keys are ignored).
 */
class JsonAdLoader(@PublishedApi internal val json: Json) {

    inline fun <reified T> decode(body: String): T = json.decodeFromString(body)

    inline fun <reified T> encode(value: T): String = json.encodeToString(value)
}
