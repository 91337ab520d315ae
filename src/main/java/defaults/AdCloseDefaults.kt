package defaults

import ad.creative.config.EndCardDisplayMode
import ad.creative.config.LoadingStrategy
import ad.creative.config.RedirectionStrategy
import io.adn.sdk.publisher.AdnAdPlacement
import ui.CloseButtonType
import ui.Position

/**
 * Values a creative config falls back to when the ad server sends none.
 */
object AdCloseDefaults {
    fun closeButtonType(): CloseButtonType = CloseButtonType.CountdownWithClose

    fun position(): Position = Position.TopRight

    /**
     * Seconds before the close button shows. The first scene of a rewarded ad waits longest; end
     * cards (index 1 and later) close soon.
     */
    fun delayFor(placement: AdnAdPlacement, index: Int): Int = when {
        index > 0 -> 3
        placement == AdnAdPlacement.REWARDED -> 30
        else -> 5
    }

    fun redirectionStrategy(): RedirectionStrategy = RedirectionStrategy.KeepAll

    /**
     * Only the first scene is preloaded; later scenes are downloaded.
     */
    fun loadingStrategy(index: Int): LoadingStrategy =
        if (index == 0) LoadingStrategy.DownloadAndPreload else LoadingStrategy.DownloadOnly

    fun ctaPosition(): Position = Position.BottomRight

    fun progressbarPosition(): Position = Position.BottomLeft

    fun mutePosition(): Position = Position.TopLeft

    fun privacyPosition(): Position = Position.BottomLeft

    fun endCardDisplayMode(): EndCardDisplayMode = EndCardDisplayMode.Push
}
