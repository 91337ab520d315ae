package app.ads.api

import ad.creative.config.AdResponse
import java.io.File

/**
 * Queues the downloads of an ad's assets.
 */
interface EventQueue {
    /**
     * Downloads the files the ad's scenes show (progressive videos, images, HTML pages marked for
     * download) before the ad counts as loaded; streamed ones are left to their URL.
     */
    suspend fun prepare(ad: AdResponse)

    /** The downloaded file for [url], or null when it was left to stream. */
    fun fileFor(url: String): File?
}
