/*
 * Pulls the adn_cb callback out of an install referrer and stamps it with the install begin time.
 */
package ads

import ad.creative.config.InstallReferrerResult
import android.net.Uri
import com.android.installreferrer.api.ReferrerDetails

private val installedAtPattern = Regex("\\[INSTALLED_AT]")

fun parseReferrer(referrerDetails: ReferrerDetails): InstallReferrerResult {
    // The referrer is a bare query string, so a placeholder scheme and host are added to let Uri
    // parse it.
    val queryString = "scheme://referrer?${referrerDetails.installReferrer}"
    val uri = Uri.parse(queryString)

    // A missing parameter gives NotFound, while an empty value still counts as Found.
    val rawAdnCb = uri.getQueryParameter("adn_cb")
    rawAdnCb?.let {
        return InstallReferrerResult.Found(
            replaceInstalledAt(
                adnCallback = it,
                installTimestamp = referrerDetails.installBeginTimestampSeconds
            )
        )
    }
    return InstallReferrerResult.NotFound
}

private fun replaceInstalledAt(
    adnCallback: String,
    installTimestamp: Long
): String {
    // Every literal [INSTALLED_AT] is replaced, so "t=[INSTALLED_AT]" with timestamp 42 becomes
    // "t=42".
    return installedAtPattern.replace(
        adnCallback,
        installTimestamp.toString()
    )
}
