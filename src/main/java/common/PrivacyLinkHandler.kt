package common

/**
 * A native ad part holding media or sessions that must be released.
 */
interface PrivacyLinkHandler {
    fun destroy()
}
