package ad.video

/**
 * The MediaFile a linear creative plays: its URL, MIME type and bitrate (kbps, when given).
 */
data class VideoMetadata(
    val url: String,
    val mimeType: String?,
    val bitrate: Int?,
)
