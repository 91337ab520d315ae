package app.ads

import sdk.facade.AdnFacade

/**
 * Describes the SDK for the publisher's logs: its version and readiness.
 */
class SdkInfoProvider private constructor() {

    fun buildInfo(isInitialized: Boolean): String =
        "Adn SDK ${AdnFacade.getVersionName()} (initialized: $isInitialized, " +
            "test mode: ${SdkSettings.config().isTestMode()})"

    companion object {
        private val provider = SdkInfoProvider()

        fun instance(): SdkInfoProvider = provider
    }
}
