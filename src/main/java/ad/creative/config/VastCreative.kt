/*
 * Models a creative as one of two sealed variants, so a when over VastCreative covers every case
 * without an else branch.
 */
package ad.creative.config

import ad.video.VideoMetadata

internal sealed interface VastCreative {
    /**
     * mediaFileUrl is the only String here that cannot be null.
     */
    data class Linear(
        val id: String?,
        val skipOffset: Offset?,
        val mediaFileUrl: String,
        val deliveryMode: String?,
        val clickThroughUrl: String?,
        val clickTracking: List<String>,
        val tracking: VastLinearTracking,
        val icon: VastIcon?,
        val videoMetadata: VideoMetadata?,
    ) : VastCreative

    /**
     * Unlike Linear, it keeps only creativeView tracking URLs.
     */
    data class Companion(
        val id: String?,
        val resources: List<IconResource>,
        val type: String?,
        val clickThroughUrl: String?,
        val clickTracking: List<String>,
        val creativeViewTracking: List<String>,
    ) : VastCreative
}
