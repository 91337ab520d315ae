package playable.bridge

import android.net.Uri

/**
 * Where a URI the ad page navigates to comes from: the MRAID bridge (mraid://command) or a link
 * leaving the ad (http, https, market).
 */
public enum class CommandOrigin {
    MRAID,
    EXTERNAL_REDIRECTION;

    public companion object {
        public fun parse(uri: Uri): CommandOrigin? = when (uri.scheme?.lowercase()) {
            "mraid" -> MRAID
            "http", "https", "market" -> EXTERNAL_REDIRECTION
            else -> null
        }
    }
}
