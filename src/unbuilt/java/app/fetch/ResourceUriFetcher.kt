package app.fetch

import android.content.ContentResolver
import android.net.Uri
import image.ImageSceneContent

/**
 * Переводит валидный `android.resource://...` URI к формату с числовым идентификатором ресурса.
 *
 * Для других источников возвращает `null`.
 */
internal class ResourceUriFetcher : Fetcher {
    /** Возвращает преобразованный URI или `null`, если источник не требует обработки. */
    override fun fetch(data: Any, content: ImageSceneContent): Any? = resolveResourceUri(data as Uri, content)

    /** Проверяет URI и заменяет символьный ресурс на числовой идентификатор. */
    fun resolveResourceUri(uri: Uri, content: ImageSceneContent): Uri? = if (uri.isAndroidResourceUri()) {
        val packageName = uri.authority.orEmpty()
        // Throws PackageManager.NameNotFoundException when the authority names no installed
        // package.
        val resources = content.context().packageManager.getResourcesForApplication(packageName)
        // isAndroidResourceUri guarantees exactly two path segments, so this yields the type first
        // and the name second.
        val (resourceType, resourceName) = uri.pathSegments
        val resourceId = resources.getIdentifier(resourceName, resourceType, packageName)
        // getIdentifier returns 0 for an unknown type or name, so this throws
        // IllegalStateException rather than returning null.
        check(resourceId != 0) { "Invalid android.resource URI: $uri" }
        Uri.parse("android.resource://$packageName/$resourceId")
    } else {
        null
    }

    /** Распознаёт валидный package/type/name-идентификатор ресурса. */
    private fun Uri.isAndroidResourceUri(): Boolean = scheme == ContentResolver.SCHEME_ANDROID_RESOURCE &&
        !authority.isNullOrBlank() &&
        pathSegments.size == ANDROID_RESOURCE_PATH_SIZE

    private companion object {
        /** Тип и имя ресурса. */
        const val ANDROID_RESOURCE_PATH_SIZE = 2
    }
}
