package interaction

import app.ad.session.ClickData
import app.click.ClickPosition
import io.adn.sdk.publisher.AdnClickElement

/**
 * Builds the click record for a tap on scene [sceneIndex].
 */
internal fun createClickData(
    sceneIndex: Int,
    sceneType: String,
    element: AdnClickElement,
    position: ClickPosition?,
    trackingEnabled: Boolean,
    shownAtMillis: Long?,
): ClickData = ClickData(
    sceneIndex = sceneIndex,
    sceneType = sceneType,
    element = element,
    position = position,
    trackingEnabled = trackingEnabled,
    shownAtMillis = shownAtMillis,
)
