package ad.creative.config

/**
 * A loaded native ad: its assets, the click action, the impression trackers and the measurement
 * trackers handed to the measurement controller.
 */
data class NativeCreative(
    val id: String,
    val titleAsset: AdAsset.TitleAsset?,
    val iconAsset: AdAsset.MediaAsset.ImageAsset?,
    val bodyAsset: AdAsset.TextAsset?,
    val ctaAsset: AdAsset.TextAsset?,
    val advertiserAsset: AdAsset.TextAsset?,
    val mediaAsset: AdAsset.MediaAsset?,
    val privacyIcon: String?,
    val assets: List<AdAsset>,
    val clickAction: ActionConfig.OpenUrl,
    val impression: List<String>,
    val tracking: List<String>,
)

/**
 * The key a measurement session registers for a media asset.
 */
fun measurementKey(asset: AdAsset.MediaAsset): String = asset.url
