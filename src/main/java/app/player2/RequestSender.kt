package app.player2

import android.net.Uri
import app.ads.api.ClockSource
import app.player.isOlderThan
import app.player.isTempFile
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSpec
import java.io.File
import java.io.IOException

class RequestSender(
    private val cacheDataSourceProvider: CacheDataSourceProvider,
    private val clockSource: ClockSource,
) {
    /**
     * Copies [url] into [target] through the player's cache, so a later stream of the same URL
     * reads cached bytes. A target younger than a day is reused. The bytes go to a TEMP file first,
     * so a broken download never passes for a finished one; stale files in the folder are removed.
     */
    fun send(url: String, target: File): File {
        val now = clockSource.nowMillis()
        if (target.exists() && !isOlderThan(target, MAX_AGE_MILLIS, now)) return target
        target.parentFile?.listFiles()
            ?.filter { isOlderThan(it, MAX_AGE_MILLIS, now) || (isTempFile(it) && isOlderThan(it, TEMP_AGE_MILLIS, now)) }
            ?.forEach { it.delete() }
        val temp = File(target.parentFile, target.name + "_TEMP")
        val source = cacheDataSourceProvider.createCacheDataSourceFactory().createDataSource()
        try {
            source.open(DataSpec(Uri.parse(url)))
            temp.outputStream().use { out ->
                val buffer = ByteArray(16 * 1024)
                while (true) {
                    val read = source.read(buffer, 0, buffer.size)
                    if (read == C.RESULT_END_OF_INPUT) break
                    out.write(buffer, 0, read)
                }
            }
        } finally {
            source.close()
        }
        if (!temp.renameTo(target)) throw IOException("Cannot store $url")
        return target
    }

    private companion object {
        const val MAX_AGE_MILLIS = 24 * 60 * 60 * 1000L
        const val TEMP_AGE_MILLIS = 60 * 1000L
    }
}
