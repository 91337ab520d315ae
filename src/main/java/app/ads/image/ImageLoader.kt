package app.ads.image

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsBytes
import io.ktor.client.statement.bodyAsText
import io.ktor.content.TextContent
import io.ktor.http.ContentType

/**
 * The SDK's HTTP calls over the component's ktor client: the ad request, trackers and files.
 * A connection failure or timeout throws (an IOException); any HTTP status is returned as is.
 */
class ImageLoader(private val client: HttpClient) {

    class Response(val status: Int, val body: String) {
        fun isSuccess(): Boolean = status in 200..299
    }

    suspend fun postJson(url: String, json: String): Response {
        val answer = client.post(url) { setBody(TextContent(json, ContentType.Application.Json)) }
        return Response(answer.status.value, answer.bodyAsText())
    }

    suspend fun get(url: String): Response {
        val answer = client.get(url)
        return Response(answer.status.value, answer.bodyAsText())
    }

    suspend fun getBytes(url: String): ByteArray = client.get(url).bodyAsBytes()
}
