package errors

/**
 * An SDK failure of a given [type], with an optional description.
 */
open class AdError(
    val type: AdErrorType,
    message: String? = null,
) : Exception(message ?: type.errorName()) {
    fun errorType(): AdErrorType = type
}

/**
 * An [AdError] that carries extra data for diagnostics.
 */
class DebuggableSdkException(
    type: AdErrorType,
    message: String?,
    private val debugData: String?,
) : AdError(type, message) {
    fun debugData(): String? = debugData
}

enum class AdErrorType {
    AdRenderingError,
    AssetDownloadError,
    AssetPreloadError,
    AssetRenderingError,
    AssetNotReady;

    /** The name reports use: AssetNotReady gives "asset_not_ready". */
    fun errorName(): String = name.replace(Regex("([a-z])([A-Z])"), "$1_$2").lowercase()
}
