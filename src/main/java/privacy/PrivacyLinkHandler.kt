package privacy

/**
 * Something that holds resources until [destroy].
 */
interface PrivacyLinkHandler {
    fun destroy()
}
