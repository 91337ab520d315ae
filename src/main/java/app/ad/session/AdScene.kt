package app.ad.session

import ad.creative.config.AdCreative
import ad.creative.config.SceneAsset
import ad.creative.config.SceneMetrics
import android.app.Activity
import app.click.ClickPosition
import errors.AdError
import io.adn.sdk.publisher.AdnClickElement
import state.AssetState

/**
 * One scene of a fullscreen ad as the controller and its screen drive it.
 */
internal interface AdScene {
    val scene: AdCreative

    fun setListener(listener: SceneListener)

    /** Prepares the scene's asset. */
    suspend fun show(activity: Activity)

    /** The scene becomes the one on screen. */
    fun onShow()

    fun getAssetState(): AssetState

    fun sceneMetrics(): SceneMetrics

    fun close()

    fun pause()

    fun resume()

    fun stop()

    fun destroy()

    fun onClick(element: AdnClickElement, position: ClickPosition? = null, requestRedirect: Boolean = true)

    fun setProgress(progress: Double)

    fun isClosed(): Boolean

    /** The privacy button was tapped. */
    fun onPrivacyClick()

    fun setVisibility(type: Visibility)

    fun showError(error: AdError)

    fun onDismissed(completed: Boolean)

    fun onError(error: String)

    /** The scene's content drew its first frame. */
    fun onRendered()

    fun onAssetLoaded(asset: SceneAsset)
}

/**
 * What a scene tells its controller.
 */
internal interface SceneListener {
    fun onSceneFinished(scene: AdCreative)

    fun onSceneFailed(scene: AdCreative, exception: AdError)

    fun onSceneRendered(scene: AdCreative)

    fun onSceneClick(scene: AdCreative, clickData: ClickData)

    fun openPrivacyPolicy()
}

/**
 * What the controller tells the ad: a scene rendered ([Close]: the ad counts as shown), a click
 * went through ([Continue]), or the ad ended ([Finish]).
 */
sealed class AdAction {
    object Close : AdAction()

    object Continue : AdAction()

    data class Finish(val reason: ad.creative.config.CloseReason) : AdAction()
}

/**
 * How much of a scene the user has seen.
 */
enum class Visibility { Visible }

/**
 * One click on a scene, as the click trackers report it.
 */
data class ClickData(
    val sceneIndex: Int,
    val sceneType: String,
    val element: AdnClickElement,
    val position: ClickPosition?,
    val trackingEnabled: Boolean,
    val shownAtMillis: Long?,
)
