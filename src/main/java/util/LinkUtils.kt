package util

import android.net.Uri
import java.util.UUID

fun newUuid(): String = UUID.randomUUID().toString()

/**
 * A click destination; anything but http(s) (market:, intent:, a custom scheme) is external.
 */
class ParsedLink(val uri: Uri) {
    fun isExternalScheme(): Boolean = uri.scheme?.lowercase() !in setOf("http", "https")
}

fun parseLink(url: String): ParsedLink = ParsedLink(Uri.parse(url))
