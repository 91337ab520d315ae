package interaction

import app.ad.session.ClickData
import app.click.ClickPosition
import io.adn.sdk.publisher.AdnClickElement

/**
 * Builds the click record for a tap on scene [uuid].
 */
internal fun createClickData(
    uuid: Int,
    sceneInfo: String,
    element: AdnClickElement,
    origin: ClickPosition?,
    trackingEnabled: Boolean,
    shownAtMillis: Long?,
): ClickData = ClickData(
    sceneIndex = uuid,
    sceneType = sceneInfo,
    element = element,
    position = origin,
    trackingEnabled = trackingEnabled,
    shownAtMillis = shownAtMillis,
)
