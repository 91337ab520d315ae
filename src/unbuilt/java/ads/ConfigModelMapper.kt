/*
 * Copies a ConfigSource's url, MIME type and bitrate into VideoMetadata.
 */
package ads

import ad.response.ConfigSource
import ad.video.VideoMetadata

fun ConfigSource.toConfigModel(): VideoMetadata {
    return VideoMetadata(
        url = this.url,
        mimeType = this.mimeType,
        bitrate = this.bitrate
    )
}
