package app.ads.locator

import app.ads.sdk.AppComponent

/**
 * Holds the SDK's component, which core.SdkCore builds and sets at start. Java reads it through
 * ServiceLocator.INSTANCE.getComponent().
 */
object ServiceLocator {
    @Volatile
    private var component: AppComponent? = null

    fun setComponent(component: AppComponent) {
        this.component = component
    }

    /**
     * Throws until the SDK has started.
     */
    fun getComponent(): AppComponent =
        component ?: throw IllegalStateException("SDK is not initialized")
}
