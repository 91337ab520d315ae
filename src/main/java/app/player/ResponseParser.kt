package app.player

import android.net.Uri
import app.ads.api.ConnectionConfig
import app.player2.RequestSender
import java.io.File
import java.security.MessageDigest

class ResponseParser(
    private val connectionConfig: ConnectionConfig,
    private val requestSender: RequestSender,
) {
    /**
     * Downloads [url] into [dir], under a name made from the URL's hash and its file extension,
     * so the same URL always lands in the same file.
     */
    fun download(url: String, dir: File): File = requestSender.send(url, File(dir, fileName(url)))

    private fun fileName(url: String): String {
        val hash = MessageDigest.getInstance("SHA-1").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        val extension = Uri.parse(url).lastPathSegment?.substringAfterLast('.', "")?.takeIf { it.length in 1..5 }
        return if (extension != null) "$hash.$extension" else hash
    }
}
