package common

/**
 * The native code's name for [privacy.PrivacyLinkHandler]: a part holding media or sessions that
 * must be released.
 */
typealias PrivacyLinkHandler = privacy.PrivacyLinkHandler
