package sdk

import dto.SdkInfo
import sdk.facade.AdnFacade

object SdkConstants {
    const val SDK_NAME = "adn-android"

    fun sdkInfo(): SdkInfo = SdkInfo(name = SDK_NAME, version = AdnFacade.getVersionName())

    /**
     * Booleans travel as 1 and 0 in the ad request.
     */
    fun flagOf(value: Boolean): Int = if (value) 1 else 0
}
