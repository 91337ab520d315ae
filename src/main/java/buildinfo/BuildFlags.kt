package buildinfo

import app.ads.SdkSettings

object BuildFlags {
    /**
     * A test build follows the SDK's test mode (AdnFacade.setTestMode).
     */
    val isTestBuild: Boolean
        get() = SdkSettings.config().isTestMode()
}
