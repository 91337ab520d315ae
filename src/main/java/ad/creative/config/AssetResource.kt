package ad.creative.config

/**
 * Where a prepared native asset is read from.
 */
sealed class AssetResource {
    data class FilePathSource(val path: String) : AssetResource()
}
