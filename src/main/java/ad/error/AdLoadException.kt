package ad.error

/**
 * Why an ad could not be loaded; [code] and [message] reach AdnAdError.
 */
class AdLoadException(val code: Int, message: String, cause: Throwable? = null) : Exception(message, cause) {
    companion object {
        const val NO_FILL = 204
        const val NETWORK_ERROR = 1001
        const val SERVER_ERROR = 1002
        const val INVALID_RESPONSE = 1003
        const val ASSET_ERROR = 1004
        const val INTERNAL_ERROR = 1005
        const val NOT_READY = 1006
    }
}
