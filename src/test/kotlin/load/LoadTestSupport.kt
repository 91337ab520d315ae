package load

import android.os.Looper
import io.adn.sdk.publisher.AdnAdError
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnFullscreenAdListener
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (where load results arrive) until [done] holds, or fails after 10 s. */
fun awaitMain(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Records the load callbacks and the thread they came on. */
class LoadListener : AdnFullscreenAdListener {
    var loaded: AdnAdInfo? = null
    var failed: AdnAdError? = null
    var onMainThread = false
    val done get() = loaded != null || failed != null

    override fun onAdLoaded(adInfo: AdnAdInfo) {
        onMainThread = Looper.myLooper() == Looper.getMainLooper()
        loaded = adInfo
    }

    override fun onAdLoadFailed(error: AdnAdError) {
        failed = error
    }

    override fun onAdImpression(adInfo: AdnAdInfo?) = Unit
    override fun onAdShown(adInfo: AdnAdInfo?) = Unit
    override fun onAdShowFailed(adInfo: AdnAdInfo?, error: AdnAdError) = Unit
    override fun onAdClicked(adInfo: AdnAdInfo?) = Unit
    override fun onAdClosed(adInfo: AdnAdInfo?) = Unit
}
