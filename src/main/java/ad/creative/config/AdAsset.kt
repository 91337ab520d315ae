package ad.creative.config

import model.TrackingModel

/**
 * One asset of a native ad; [id] is the asset id the server gave it (customData/customMedia look
 * assets up by it).
 */
sealed class AdAsset {
    abstract val id: Int

    data class TitleAsset(override val id: Int, val text: String) : AdAsset()

    data class TextAsset(override val id: Int, val text: String) : AdAsset()

    /**
     * [url] is where the media comes from; [resource] is the prepared local file, when there is one.
     */
    sealed class MediaAsset : AdAsset() {
        abstract val url: String
        abstract val resource: AssetResource?
        abstract val aspectRatio: Float

        data class ImageAsset(
            override val id: Int,
            override val url: String,
            override val resource: AssetResource.FilePathSource?,
            override val aspectRatio: Float,
            val fallback: String?,
        ) : MediaAsset()

        data class VideoAsset(
            override val id: Int,
            override val url: String,
            override val resource: AssetResource?,
            override val aspectRatio: Float,
            val tracking: TrackingModel,
        ) : MediaAsset()
    }
}
