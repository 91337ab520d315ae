package app.scene.actions

import ad.creative.config.SceneAsset

/**
 * Turns a scene's events into its UI state.
 */
internal interface SceneActions {
    /** The scene was clicked or closed: later taps no longer redirect. */
    fun notifyClosed()

    /** The promoted app's icon is known. */
    fun notifyAssetUrl(url: String)

    /** The asset failed: the close button shows at once. */
    fun notifyFailed()

    fun notifyAssetReady(asset: SceneAsset)
}
