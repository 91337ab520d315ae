package app.fetch

import android.content.ContentResolver
import android.net.Uri
import java.io.File
import image.ImageSceneContent
import util.isNetworkUri
import util.localPath

/**
 * Преобразует `file://` URI и локальные пути в [File] без загрузки данных.
 */
internal class FileUriFetcher : Fetcher {
    /** Возвращает [File] или null. */
    override fun fetch(data: Any, content: ImageSceneContent): Any? = toFile(data as Uri, content)

    /** Возвращает локальный файл для `file://` URI или non-URI пути. */
    fun toFile(uri: Uri, content: ImageSceneContent): File? = if (uri.isLocalFilePath()) {
        File(
            if (uri.scheme == "file") {
                // A file URI without a path makes toFile return null instead of a File.
                uri.path ?: return null
            } else {
                // With no scheme, the whole URI string is used as the file path.
                uri.toString()
            },
        )
    } else {
        null
    }

    /** Фильтр локальных файловых источников. */
    private fun Uri.isLocalFilePath(): Boolean = !isNetworkUri() &&
        (scheme == null || scheme == ContentResolver.SCHEME_FILE) &&
        (path.orEmpty().contains('/') && localPath != null)
}
