package sdk

import dto.SdkInfo

object SdkConstants {
    const val SDK_NAME = "adn-android"
    const val SDK_VERSION = "4.30.0"

    fun sdkInfo(): SdkInfo = SdkInfo(name = SDK_NAME, version = SDK_VERSION)

    /**
     * Booleans travel as 1 and 0 in the ad request.
     */
    fun flagOf(value: Boolean): Int = if (value) 1 else 0
}
