package util

import android.net.Uri

fun newUuid(): String = IdGenerator.newId()

/**
 * A click destination; anything but http(s) (market:, intent:, a custom scheme) is external.
 */
class ParsedLink(val uri: Uri) {
    fun isExternalScheme(): Boolean = uri.scheme?.lowercase() !in setOf("http", "https")
}

fun parseLink(url: String): ParsedLink = ParsedLink(Uri.parse(url))
