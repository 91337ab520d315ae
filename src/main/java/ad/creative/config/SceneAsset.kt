package ad.creative.config

import ad.controller.AdController
import java.io.File

/**
 * A scene's prepared asset.
 */
sealed class SceneAsset {
    /**
     * An HTML scene's content and the controller that shows it: a downloaded file or a URL.
     * [isEmpty] content needs no loading.
     */
    sealed class ImageAsset : SceneAsset() {
        abstract val controller: AdController
        abstract val isEmpty: Boolean

        data class Local(val value: File, override val controller: AdController) : ImageAsset() {
            override val isEmpty: Boolean get() = value.length() == 0L
        }

        data class Remote(val value: MediaFile, override val controller: AdController) : ImageAsset() {
            override val isEmpty: Boolean get() = value.url.isBlank()
        }
    }

    /** An image or video file on disk. */
    data class LocalFile(val file: File) : SceneAsset()

    /** A video played from its URL. */
    data class RemoteUrl(val url: String) : SceneAsset()
}
