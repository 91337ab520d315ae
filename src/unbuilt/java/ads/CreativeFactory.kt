/*
 * Builds asset, value and click-through models from response extension assets and VAST creatives.
 * The image and video builders share parseFloatOrZero for durations. createClickThrough relies on
 * getErrorTrackingUrls to collect error trackers from scene extensions. A bad duration or a
 * missing list therefore becomes zero or empty instead of failing.
 */
package ads

import ad.companion.CompanionAsset
import ad.creative.config.AdAsset
import ad.creative.config.AdValue
import ad.creative.config.AssetSource
import ad.creative.config.ClickThroughConfig
import ad.creative.config.VastCreative
import ad.response.AssetData
import ad.response.ClickExtras
import ad.response.ExtensionAsset
import ad.response.VideoSceneContent

fun mapCompanionAssets(extendedAssets: List<ExtensionAsset>?): List<CompanionAsset> {
    // A null list maps to no assets. A missing localized block leaves name and url empty, and
    // missing text leaves adText empty.
    return extendedAssets.orEmpty()
        // Only assets of type 2 with id 555 are mapped
        .filter { it.type == 2 && it.id == 555 }
        .map { companion ->
            val localized = companion.localized
            CompanionAsset(
                name = localized?.name.orEmpty(),
                adText = companion.text.orEmpty(),
                url = localized?.url.orEmpty()
            )
        }
}

fun parseFloatOrZero(value: String?): Float {
    // toFloat throws on text such as "abc", and runCatching turns that into 0f. Null also gives
    // 0f, while "2.5" gives 2.5f.
    return runCatching {
        value?.toFloat() ?: 0f
    }.getOrElse { 0f }
}

fun getErrorTrackingUrls(extensionAssets: List<ExtensionAsset>?): List<String> {
    // takeIf yields null for every other id, and mapNotNull drops those nulls along with any
    // matching asset whose text is null.
    return extensionAssets.orEmpty()
        // Error tracking URLs are carried by assets with id 500
        .mapNotNull { ext ->
            ext.text.takeIf { ext.id == 500 }
        }
}

fun createTextAsset(id: Int, value: String): AdAsset.Text {
    return AdAsset.Text(id = id, content = value)
}

fun createDataAsset(id: Int, data: AssetData): AdValue.DataValue {
    return AdValue.DataValue(id = id, value = data.value)
}

fun createImageMedia(
    id: Int,
    imageUrl: String,
    duration: String?,
    resource: AssetSource.FilePathSource
): AdAsset.Media.Image {
    return AdAsset.Media.Image(
        id = id,
        url = imageUrl,
        resource = resource,
        duration = parseFloatOrZero(duration)
    )
}

fun createClickThrough(
    link: VideoSceneContent,
    clickExtras: ClickExtras?,
    sceneExtensions: List<ExtensionAsset>?
): ClickThroughConfig.Extended {
    // Clickability defaults to true when the extras are absent or carry no enabled value. Click
    // trackings are copied into a new mutable list, which is empty if the link has none.
    return ClickThroughConfig.Extended(
        url = link.url,
        clickTrackings = link.clickTrackings.orEmpty().toMutableList(),
        clickable = clickExtras?.enabled ?: true,
        errorTrackings = getErrorTrackingUrls(sceneExtensions)
    )
}


fun createTitleAsset(id: Int, title: String): AdAsset.Title {
    return AdAsset.Title(id = id, content = title)
}

fun createTitleValue(id: Int, title: String): AdValue.TitleValue {
    return AdValue.TitleValue(id = id, content = title)
}

fun createVideoMedia(
    id: Int,
    duration: String?,
    vastCreative: VastCreative.LinearCreative,
    resource: AssetSource
): AdAsset.Media.Video {
    // Tracking is converted with the same toTrackingModel call that linear video creatives use.
    return AdAsset.Media.Video(
        id = id,
        url = vastCreative.mediaFileUrl,
        duration = parseFloatOrZero(duration),
        resource = resource,
        tracking = toTrackingModel(vastCreative.tracking)
    )
}
