/*
 * Models one scene of a fullscreen ad as a sealed hierarchy with three kinds: image, HTML file and
 * video. Every kind carries the shared scene data (click-through, bid context, resolved template,
 * last-scene flag) and adds what its kind needs to render. withPromotedApp returns a copy of
 * whichever kind it is called on, with only the promoted app replaced, so store data can be
 * attached after the scenes are built. The when is exhaustive over the sealed kinds, so a new kind
 * needs a branch there.
 */
package ad.creative.config

import ad.video.DeliveryMode
import ad.video.VideoMetadata
import model.TrackingModel

/**
 * One scene of a fullscreen ad. [id] is the scene's position in [AdResponse.creatives];
 * [template] is its resolved look and behaviour.
 */
sealed class AdCreative {
    abstract val id: Int
    abstract val creativeId: String?
    abstract val clickThrough: ClickThroughConfig
    abstract val isLastCreative: Boolean
    abstract val adContext: AdContext
    /**
     * Each kind narrows the template to its own config type: ImageConfig, HtmlConfig or
     * VideoConfig.
     */
    abstract val template: AdConfig.Template

    /** The app the ad promotes (store overlay, loading card), when the ad names one. */
    abstract val promotedApp: AppStoreData?

    /** This scene promoting [app]. */
    fun withPromotedApp(app: AppStoreData?): AdCreative = when (this) {
        is ImageCreative -> copy(promotedApp = app)
        is HtmlCreative -> copy(promotedApp = app)
        is VideoCreative -> copy(promotedApp = app)
    }

    data class ImageCreative(
        override val id: Int,
        override val creativeId: String?,
        override val clickThrough: ClickThroughConfig,
        override val isLastCreative: Boolean,
        override val adContext: AdContext,
        val source: String,
        override val template: AdConfig.ImageConfig,
        override val promotedApp: AppStoreData? = null,
    ) : AdCreative()

    data class HtmlCreative(
        override val id: Int,
        override val creativeId: String?,
        override val adContext: AdContext,
        val file: MediaFile,
        val isEndCard: Boolean,
        override val isLastCreative: Boolean,
        override val clickThrough: ClickThroughConfig,
        override val template: AdConfig.HtmlConfig,
        override val promotedApp: AppStoreData? = null,
    ) : AdCreative()

    /**
     * A video scene adds its delivery mode, its tracking events, an interactive flag and optional
     * metadata to the shared fields.
     */
    data class VideoCreative(
        override val id: Int,
        override val creativeId: String?,
        override val adContext: AdContext,
        val source: String,
        val deliveryType: DeliveryMode,
        override val clickThrough: ClickThroughConfig,
        override val template: AdConfig.VideoConfig,
        val tracking: TrackingModel,
        val interactive: Boolean,
        override val isLastCreative: Boolean,
        val videoMetadata: VideoMetadata?,
        override val promotedApp: AppStoreData? = null,
    ) : AdCreative()
}
