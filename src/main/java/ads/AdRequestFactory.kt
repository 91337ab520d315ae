/*
 * Builds the ad request for a single placement from the system, app and privacy sources plus SDK
 * constants. createRequest reads the screen size once and passes it to both the device info and
 * the placement so the two agree. The request always carries exactly one placement and one auth
 * token. Nothing is cached, and the sources are read again on each call.
 */
package ads

import source.AppInfoSource
import source.PrivacySource
import source.SystemInfoSource
import dto.AdRequest
import dto.AppInfo
import dto.AuthConfig
import dto.AuthToken
import dto.Consent
import dto.DeviceInfo
import dto.NativeTemplate
import dto.Placement
import dto.Privacy
import dto.VideoConfig
import display.ScreenSize
import io.adn.sdk.publisher.AdnAdPlacement
import sdk.SdkConstants

class AdRequestFactory(
    private val systemInfoDataSource: SystemInfoSource,
    private val appInfoDataSource: AppInfoSource,
    private val privacyDataSource: PrivacySource,
) {

    fun createRequest(token: String, placement: AdnAdPlacement): AdRequest {
        val screenSize = systemInfoDataSource.screenSize()
        return AdRequest(
            sdk = SdkConstants.sdkInfo(),
            app = buildAppInfo(),
            device = buildDeviceInfo(screenSize),
            privacy = buildPrivacy(),
            placements = listOf(buildPlacement(placement, screenSize)),
            auth = buildAuthToken(token),
        )
    }

    private fun buildAppInfo(): AppInfo = AppInfo(
        name = appInfoDataSource.appName(),
        bundleId = appInfoDataSource.bundleId(),
    )

    private fun buildDeviceInfo(screenSize: ScreenSize): DeviceInfo = DeviceInfo(
        os = "android",
        osVersion = systemInfoDataSource.osVersion(),
        brand = (systemInfoDataSource.brand() ?: ""),
        model = systemInfoDataSource.model(),
        language = systemInfoDataSource.locale(),
        screenSizeCategory = getScreenSizeCategory(screenSize),
    )

    /**
     * Only rewarded and interstitial placements get a video block limited to mp4, and only native
     * gets the fixed empty-assets template. autoClose is 1 only for rewarded.
     */
    private fun buildPlacement(placement: AdnAdPlacement, screenSize: ScreenSize): Placement {
        val video = when (placement) {
            AdnAdPlacement.REWARDED, AdnAdPlacement.INTERSTITIAL -> VideoConfig(
                globalVideoType = listOf("video/mp4"),
                screenWidth = screenSize.width(),
                screenHeight = screenSize.height(),
            )

            else -> null
        }
        val nativeTemplate = if (placement == AdnAdPlacement.NATIVE) {
            NativeTemplate("{\"native\":{\"assets\":[]}}")
        } else {
            null
        }
        return Placement(
            slu = "1",
            videoConfig = video,
            nativeTemplate = nativeTemplate,
            autoClose = if (placement == AdnAdPlacement.REWARDED) 1 else 0,
        )
    }

    /**
     * The flag is built from the negation of consentGiven, so it is set when consent has not been
     * given.
     */
    private fun buildPrivacy(): Privacy = Privacy(Consent(gdpr = SdkConstants.flagOf(!privacyDataSource.consentGiven())))

    private fun buildAuthToken(token: String): AuthConfig = AuthConfig(
        tokens = listOf(AuthToken(token = token)),
    )

    /**
     * Uses the shorter side: 1080x720 gives 720, which yields 5, and 540x960 gives 540, which
     * yields 4.
     */
    private fun getScreenSizeCategory(screenSize: ScreenSize): Int =
            if (minOf(screenSize.height(), screenSize.width()) >= 600) 5 else 4

}
