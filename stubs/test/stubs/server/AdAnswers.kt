/*
 * Stand-in for the ad server's ad answers (POST /ads) and media (GET /media/...), installed on
 * an AdServer. It reads the ad request it gets: the bid token (URL-safe Base64 JSON) names the
 * placement, and the request must agree with it (videoConfig only for interstitial and rewarded,
 * nativeTemplate only for native, autoClose 1 only for rewarded) or the answer is 400.
 * Interstitial and rewarded get a VAST ad with a video and an end card (an image for interstitial,
 * an HTML page for rewarded; both left to stream when [streaming] is set), the per-creative config
 * JSON, and trackers under /track/ on this server; a placement in [unfilled] gets 204 (no fill).
 * Native gets a native ad (in the answer's template field) for the assets its template asks for
 * (an empty list asks for all): title, icon, body, call to action, advertiser and a main image with
 * a fallback image (the main one is a page, no image, when [nativeImageBroken] is set), or a video
 * when [nativeVideo] is set.
 */
package stubs.server

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.util.Base64
import java.util.Collections
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

class AdAnswers(private val baseUrl: () -> String) {

    /** Placements this server answers with no fill. */
    val unfilled: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    private val served = AtomicInteger()

    // Media URLs carry this server's own tag, so no cache of an earlier server's files answers them.
    private val tag = UUID.randomUUID().toString()

    /** Whether native ads carry a video rather than an image. */
    @Volatile
    var nativeVideo = false

    /** Whether the native main image is a file that is no image, so only its fallback draws. */
    @Volatile
    var nativeImageBroken = false

    /** Whether the video and the HTML end card are marked for streaming rather than download. */
    @Volatile
    var streaming = false

    fun install(server: AdServer) {
        server.route("/ads") { answer(it) }
        server.route("/media/ad.mp4") { AdServer.Answer(200, Media.mp4, "video/mp4") }
        server.route("/media/endcard.png") { AdServer.Answer(200, Media.png, "image/png") }
        server.route("/media/icon.png") { AdServer.Answer(200, Media.png, "image/png") }
        server.route("/media/endcard.html") { AdServer.Answer(200, Media.html("${baseUrl()}/track/click"), "text/html") }
    }

    /** The bid token of an ad request, decoded. */
    fun token(request: AdServer.Request): JsonObject {
        val body = Json.parseToJsonElement(request.body).jsonObject
        val token = body["auth"]!!.jsonObject["tokens"]!!.jsonArray[0].jsonObject["token"]!!.jsonPrimitive.content
        return Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(token))).jsonObject
    }

    private fun answer(request: AdServer.Request): AdServer.Answer {
        val placement = runCatching { token(request)["placement"]!!.jsonPrimitive.content }
            .getOrElse { return AdServer.Answer(400, "unreadable token") }
        val slot = Json.parseToJsonElement(request.body).jsonObject["placements"]!!.jsonArray[0].jsonObject
        val fullscreen = placement == "interstitial" || placement == "rewarded"
        val consistent = (slot["videoConfig"] is JsonObject) == fullscreen &&
            (slot["nativeTemplate"] is JsonObject) == (placement == "native") &&
            slot["autoClose"]!!.jsonPrimitive.content == (if (placement == "rewarded") "1" else "0")
        if (!consistent) return AdServer.Answer(400, "request does not match placement $placement")
        if (placement in unfilled) return AdServer.Answer(204)
        if (placement == "native") {
            val template = Json.parseToJsonElement(slot["nativeTemplate"]!!.jsonObject["template"]!!.jsonPrimitive.content)
            val wanted = template.jsonObject["native"]!!.jsonObject["assets"]!!.jsonArray.map { it.jsonObject["id"]!!.jsonPrimitive.content.toInt() }
            return AdServer.Answer(200, nativeAd("ad-${served.incrementAndGet()}", wanted).toString())
        }
        return AdServer.Answer(200, fullscreenAd(placement, "ad-${served.incrementAndGet()}").toString())
    }

    private fun fullscreenAd(placement: String, id: String): JsonObject {
        val base = baseUrl()
        val rewarded = placement == "rewarded"
        return buildJsonObject {
            put("id", id)
            put("price", if (rewarded) 2.5 else 1.25)
            put("slu", "1")
            put("orientation", "0")
            putJsonObject("ad") {
                put("endCardMode", "1")
                put("creatives", buildJsonArray {
                    add(creativeConfig(closeType = "1", closeDelay = if (rewarded) "15" else "5"))
                    add(creativeConfig(closeType = "2", closeDelay = "2"))
                })
            }
            putJsonObject("sponsored") { put("label", "Sponsored"); put("clickLabel", "Install") }
            put("content", vast(base, id, rewarded))
            putJsonObject("settings") { put("timeoutMs", 30_000) }
            putJsonObject("metadata") {
                put("name", "Stand-in Game")
                put("iconUrl", "$base/media/endcard.png?v=$tag")
                put("description", "A game served by the stand-in ad server")
            }
        }
    }

    private fun nativeAd(id: String, wanted: List<Int>): JsonObject {
        val base = baseUrl()
        val t = "$base/track"
        val media = if (nativeVideo) buildJsonObject {
            put("id", 6)
            putJsonObject("video") {
                put("url", "$base/media/ad.mp4"); put("w", 16); put("h", 9)
                putJsonObject("tracking") {
                    put("creativeView", buildJsonArray { add("$t/creativeView?ad=$id") })
                    put("complete", buildJsonArray { add("$t/complete?ad=$id") })
                    put("progress", buildJsonArray { add(buildJsonObject { put("url", "$t/progress-50?ad=$id"); put("percent", 50) }) })
                }
            }
        } else buildJsonObject {
            put("id", 6)
            putJsonObject("img") {
                put("type", 3); put("url", "$base/media/endcard.${if (nativeImageBroken) "html" else "png"}"); put("w", 16); put("h", 9)
                put("fallback", "$base/media/endcard.png")
            }
        }
        val assets = listOf(
            buildJsonObject { put("id", 1); putJsonObject("title") { put("text", "Stand-in Game") } },
            buildJsonObject { put("id", 2); putJsonObject("img") { put("type", 1); put("url", "$base/media/icon.png"); put("w", 1); put("h", 1) } },
            buildJsonObject { put("id", 3); putJsonObject("data") { put("type", 2); put("value", "A game served by the stand-in ad server") } },
            buildJsonObject { put("id", 4); putJsonObject("data") { put("type", 12); put("value", "Install") } },
            buildJsonObject { put("id", 5); putJsonObject("data") { put("type", 1); put("value", "Stand-in Studio") } },
            media,
        ).filter { wanted.isEmpty() || it["id"]!!.jsonPrimitive.content.toInt() in wanted }
        val native = buildJsonObject {
            putJsonObject("native") {
                put("assets", buildJsonArray { assets.forEach { add(it) } })
                putJsonObject("link") {
                    put("url", "$base/store?ad=$id")
                    put("clicktrackers", buildJsonArray { add("$t/click?ad=$id") })
                    put("inappbrowser", true)
                }
                put("imptrackers", buildJsonArray { add("$t/impression?ad=$id") })
                put("eventtrackers", buildJsonArray { add(buildJsonObject { put("event", 1); put("method", 1); put("url", "$t/measurement?ad=$id") }) })
                put("privacy", "$base/privacy")
            }
        }
        return buildJsonObject {
            put("id", id)
            put("price", 0.75)
            put("slu", "1")
            put("template", native.toString())
        }
    }

    private fun creativeConfig(closeType: String, closeDelay: String) = buildJsonObject {
        put("closeType", closeType); put("closeDelay", closeDelay); put("closePosition", "1")
        put("closeSize", "1"); put("closeColor", "#FFFFFF"); put("ctaEnabled", "1"); put("ctaPosition", "3")
        put("muteSize", "1"); put("progressbarEnabled", "1"); put("loadingStrategy", "0"); put("storeOverlayDelay", "2")
    }

    private fun vast(base: String, id: String, rewarded: Boolean): String {
        val t = "$base/track"
        val events = listOf("creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete",
            "mute", "unmute", "pause", "resume", "rewind", "skip", "closeLinear")
            .joinToString("") { "<Tracking event=\"$it\"><![CDATA[$t/$it?ad=$id]]></Tracking>" }
        val endCard = if (rewarded) {
            "<HTMLResource priority=\"1\" delivery=\"${if (streaming) "stream" else "download"}\"><![CDATA[$base/media/endcard.html?v=$tag]]></HTMLResource>"
        } else {
            "<StaticResource creativeType=\"image/png\" priority=\"1\"><![CDATA[$base/media/endcard.png?v=$tag]]></StaticResource>"
        }
        return """
            <VAST version="4.1"><Ad id="$id"><InLine>
            <AdSystem>stand-in</AdSystem><AdTitle>Stand-in ad</AdTitle>
            <Impression><![CDATA[$t/impression?ad=$id]]></Impression>
            <Creatives>
            <Creative id="$id-video"><Linear skipoffset="00:00:05"><Duration>00:00:01</Duration>
            <TrackingEvents>$events
            <Tracking event="progress" offset="00:00:00.500"><![CDATA[$t/progress-500ms?ad=$id]]></Tracking>
            <Tracking event="progress" offset="50%"><![CDATA[$t/progress-50?ad=$id]]></Tracking>
            </TrackingEvents>
            <VideoClicks><ClickThrough><![CDATA[$base/store?ad=$id]]></ClickThrough>
            <ClickTracking><![CDATA[$t/click?ad=$id]]></ClickTracking></VideoClicks>
            <MediaFiles><MediaFile delivery="${if (streaming) "streaming" else "progressive"}" type="video/mp4" bitrate="100" width="16" height="16"><![CDATA[$base/media/ad.mp4?v=$tag]]></MediaFile></MediaFiles>
            </Linear></Creative>
            <Creative id="$id-endcard"><CompanionAds><Companion width="320" height="480" renderingMode="end-card">
            $endCard
            <CompanionClickThrough><![CDATA[$base/store?ad=$id]]></CompanionClickThrough>
            <CompanionClickTracking><![CDATA[$t/companion-click?ad=$id]]></CompanionClickTracking>
            <TrackingEvents><Tracking event="creativeView"><![CDATA[$t/companion-view?ad=$id]]></Tracking></TrackingEvents>
            </Companion></CompanionAds></Creative>
            </Creatives>
            <Extensions>
            <Extension type="redirection"><CustomTracking><Tracking event="redirect"><![CDATA[$t/redirection?ad=$id]]></Tracking></CustomTracking></Extension>
            <Extension type="sceneClose"><CustomTracking><Tracking event="close"><![CDATA[$t/scene-close?ad=$id]]></Tracking></CustomTracking></Extension>
            </Extensions>
            </InLine></Ad></VAST>
        """.trimIndent()
    }
}
