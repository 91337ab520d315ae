/*
 * Builds the SDK's dependency graph and makes ads from it. initialize() assembles the component
 * from its modules and publishes it to ServiceLocator. Only then does it store the SdkCore, so
 * instance() throws IllegalStateException until initialize() has returned. createFullscreenAd and
 * createNativeAd pass straight to the component. startupTasks wraps the session start of the
 * shared sessionRepository.
 */
package core

import android.app.Activity
import android.content.Context
import app.ads.locator.ServiceLocator
import app.ads.sdk.AdFactory
import app.ads.sdk.AdRendererFactory
import app.ads.sdk.AppComponent
import app.ads.sdk.CoreModule
import app.ads.sdk.CoreComponentsModule
import app.ads.sdk.FeatureModule
import app.ads.sdk.HttpClientModule
import app.ads.sdk.LocalStorageModule
import app.ads.sdk.MediaModule
import app.ads.sdk.NetworkModule
import app.ads.sdk.ReportingModule
import app.ads.sdk.SdkModuleImpl
import app.ads.sdk.UseCaseModule
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnNativeAd
import repository.SdkSessionRepository

/**
 * The started SDK: builds the component that every part reaches through ServiceLocator, and
 * makes the ads.
 */
class SdkCore private constructor(private val component: AppComponent) {

    /**
     * Built from the component's settings when the core is constructed, so each initialize() call
     * gets a new repository.
     */
    internal val sessionRepository = SdkSessionRepository(component.getSettings())

    fun createFullscreenAd(activity: Activity, placement: AdnAdPlacement): AdnFullscreenAd =
        component.createAdView(activity, placement)

    fun createNativeAd(activity: Activity): AdnNativeAd = component.createBannerView(activity)

    /**
     * Run once after a successful start: begins the SDK session.
     */
    fun startupTasks(): Runnable = Runnable { sessionRepository.startSession() }

    companion object {
        /**
         * Volatile, so a core stored by initialize() on one thread is seen by instance() on
         * another.
         */
        @Volatile
        private var core: SdkCore? = null

        /**
         * Throws when the component cannot be built; SdkStarter turns that into Failure.
         */
        fun initialize(context: Context) {
            val component = SdkModuleImpl(
                CoreModule(context.applicationContext),
                HttpClientModule(),
                CoreComponentsModule(),
                LocalStorageModule(),
                MediaModule(),
                NetworkModule(),
                FeatureModule(),
                ReportingModule(),
                UseCaseModule(),
                AdRendererFactory(),
                AdFactory(),
            )
            // The component is published before core is assigned. Once instance() succeeds,
            // ServiceLocator already holds the same component.
            ServiceLocator.setComponent(component)
            core = SdkCore(component)
        }

        fun instance(): SdkCore = core ?: throw IllegalStateException("SDK is not initialized")
    }
}
