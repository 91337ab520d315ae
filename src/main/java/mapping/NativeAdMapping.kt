/*
 * Turns the server's native JSON into a NativeCreative. Each raw asset is mapped once into a typed
 * AdAsset. The icon, body, call-to-action and advertiser are then picked by reading each raw
 * asset's img or data type again and matching on the asset id, because the typed assets do not
 * keep that type. Missing optional arrays read as empty lists, and missing required fields throw
 * JSONException.
 */
package mapping

import ad.creative.config.ActionConfig
import ad.creative.config.AdAsset
import ad.creative.config.AdAsset.MediaAsset
import ad.creative.config.NativeCreative
import model.PercentTracking
import model.TrackingModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the native ad the server answers (an OpenRTB-style `native` object: assets with a title,
 * images (type 1 icon, 3 main), a video or data (type 1 advertiser, 2 body, 12 call to action),
 * the link with its click trackers, impression trackers and measurement event trackers).
 */
fun toNativeCreative(id: String, json: String): NativeCreative {
    // Throws JSONException when the text is not JSON or has no native object.
    val native = JSONObject(json).getJSONObject("native")
    // A missing assets array gives no assets; an asset that toAsset cannot map throws.
    val assets = native.optJSONArray("assets").objects().map(::toAsset)
    val link = native.getJSONObject("link")
    val icon = assetOfType<MediaAsset.ImageAsset>(native, assets, "img", IMAGE_ICON)
    // mediaAsset is the first image or video that is not the icon: with an icon image (type 1)
    // listed before a main image (type 3), the main image is taken.
    return NativeCreative(
        id = id,
        titleAsset = assets.filterIsInstance<AdAsset.TitleAsset>().firstOrNull(),
        iconAsset = icon,
        bodyAsset = assetOfType(native, assets, "data", DATA_BODY),
        ctaAsset = assetOfType(native, assets, "data", DATA_CTA),
        advertiserAsset = assetOfType(native, assets, "data", DATA_ADVERTISER),
        mediaAsset = assets.filterIsInstance<MediaAsset>().firstOrNull { it != icon },
        privacyIcon = native.optString("privacy").ifEmpty { null },
        assets = assets,
        clickAction = ActionConfig.OpenUrl(
            url = link.optString("url").ifEmpty { null },
            inAppBrowser = link.optBoolean("inappbrowser"),
            params = link.optJSONArray("params").strings(),
            clickTrackings = link.optJSONArray("clicktrackers").strings(),
        ),
        impression = native.optJSONArray("imptrackers").strings(),
        tracking = native.optJSONArray("eventtrackers").objects().map { it.getString("url") },
    )
}

/**
 * The first of title, data and img that is present decides the kind; otherwise a video object is
 * required, and the id is required in every case.
 */
private fun toAsset(asset: JSONObject): AdAsset {
    val id = asset.getInt("id")
    asset.optJSONObject("title")?.let { return AdAsset.TitleAsset(id, it.getString("text")) }
    asset.optJSONObject("data")?.let { return AdAsset.TextAsset(id, it.getString("value")) }
    asset.optJSONObject("img")?.let {
        // resource stays null here, so initialImageState loads the image from the URL.
        return MediaAsset.ImageAsset(id, it.getString("url"), null, ratio(it), it.optString("fallback").ifEmpty { null })
    }
    val video = asset.getJSONObject("video")
    // Without a tracking object every video tracker list is empty; each progress entry needs both
    // url and percent.
    val tracking = video.optJSONObject("tracking") ?: JSONObject()
    return MediaAsset.VideoAsset(
        id = id,
        url = video.getString("url"),
        resource = null,
        aspectRatio = ratio(video),
        tracking = TrackingModel(
            creativeView = tracking.optJSONArray("creativeView").strings(),
            complete = tracking.optJSONArray("complete").strings(),
            closeLinear = emptyList(),
            skip = emptyList(),
            absoluteTracking = emptyList(),
            percentTracking = tracking.optJSONArray("progress").objects().map { PercentTracking(it.getString("url"), it.getInt("percent")) },
        ),
    )
}

/**
 * The first asset whose [kind] object ("img" or "data") has the given type.
 */
private inline fun <reified T : AdAsset> assetOfType(native: JSONObject, assets: List<AdAsset>, kind: String, type: Int): T? {
    // Needs the raw assets array, because the typed assets lack the img or data type; optInt gives
    // 0 for a missing type, which none of the constants below match.
    val id = native.getJSONArray("assets").objects()
        .firstOrNull { it.optJSONObject(kind)?.optInt("type") == type }?.getInt("id")
    // No match, or an asset of another kind under that id, gives null.
    return assets.firstOrNull { it.id == id } as? T
}

/**
 * Width over height: 1200 by 628 gives about 1.91; the result is 0 when the height is missing or
 * not positive.
 */
private fun ratio(media: JSONObject): Float =
    if (media.optInt("h") > 0) media.optInt("w").toFloat() / media.optInt("h") else 0f

private fun JSONArray?.objects(): List<JSONObject> = this?.let { a -> (0 until a.length()).map(a::getJSONObject) } ?: emptyList()

private fun JSONArray?.strings(): List<String> = this?.let { a -> (0 until a.length()).map(a::getString) } ?: emptyList()

private const val IMAGE_ICON = 1
private const val DATA_ADVERTISER = 1
private const val DATA_BODY = 2
private const val DATA_CTA = 12
