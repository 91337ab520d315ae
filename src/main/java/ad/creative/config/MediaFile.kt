package ad.creative.config

/**
 * An HTML scene's file: downloaded before show, streamed into the view ([preload]: loaded before
 * the scene shows), or loaded from its URL as it is.
 */
sealed class MediaFile {
    abstract val url: String

    data class DownloadFile(override val url: String) : MediaFile()

    data class StreamFile(override val url: String, val preload: Boolean) : MediaFile()

    data class RemoteFile(override val url: String) : MediaFile()
}
