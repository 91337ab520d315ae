package app.video.view

import android.content.Context
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat
import kotlin.jvm.internal.Ref
import app.click.ClickPosition

/**
 * @param context Context for WebView
 */
abstract class GestureWebView(context: Context) : WebView(context.applicationContext) {
    /**
     * Loading html and data
     *
     * @param html Html string
     */
    fun loadHtml(html: String) {
        loadHtmlData(html)
    }

    /**
     * Loads the given URL in the current WebView
     *
     * @param url URL
     */
    fun openUrl(url: String) {
        loadUrl(url)
    }

    /**
     * Destroys WebView by cleaning up its associated resources and removing it from its
     * parent view if necessary.
     */
    override fun destroy() {
        // Each detach step is wrapped so that a failure still lets super.destroy() run. Swapping
        // in a fresh WebViewClientCompat drops the previous client and its callbacks.
        runCatching {
            val parent = parent as? ViewGroup
            parent?.removeView(this)
            removeAllViews()
            webViewClient = WebViewClientCompat()
        }
        super.destroy()
    }

    /**
     * Sets touch-related callbacks for this web view.
     *
     * @param onTouch  Action to execute when a touch event occurs.
     * @param onClick  Callback to handle a single tap-up event.
     * @param onSwipe  Callback to handle a swipe event.
     */
    fun setTouchCallbacks(
        onTouch: () -> Unit,
        onClick: (ClickPosition) -> Unit,
        onSwipe: (Double) -> Unit
    ) {
        // Shared between GestureListener and dispatchTouch. scrolled is reset on every down, and
        // downTime stays null until the first down.
        val scrolled = Ref.BooleanRef()
        val downTime = Ref.ObjectRef<Long?>()
        val gestureDetector = GestureDetector(context, GestureListener(scrolled, downTime, onTouch, onClick))
        // The listener always returns false, so the WebView still handles scrolling, taps and
        // links itself.
        setOnTouchListener { v, event ->
            dispatchTouch(gestureDetector, scrolled, downTime, onSwipe, v, event)
        }
    }

    /**
     * Execute JS code to current WebView
     *
     * @param js JavaScript code
     */
    fun runJavaScript(js: String) {
        // Scripts sent while the view is not VISIBLE are dropped without notice.
        if (visibility == VISIBLE) {
            Log.d("WebView", "js ".plus(js))
            loadUrl("javascript:$js")
        }
    }

    /**
     * Enables or disables media playback without a user gesture.
     *
     * @param isEnabled Boolean states
     */
    fun setAutoPlayMediaEnabled(isEnabled: Boolean) {
        // The flag is inverted, so enabling autoplay means no user gesture is required.
        settings.mediaPlaybackRequiresUserGesture = !isEnabled
    }

    /**
     * Enables or disables file and content access.
     *
     * @param isEnabled Boolean states
     */
    fun setFileAndContentAccessEnabled(isEnabled: Boolean) {
        settings.apply {
            allowFileAccess = isEnabled
            allowContentAccess = isEnabled
        }
    }

    /**
     * Enables or disables JavaScript and DOM storage.
     *
     * @param isEnabled Boolean states
     */
    fun setJavaScriptEnabled(isEnabled: Boolean) {
        settings.apply {
            javaScriptEnabled = isEnabled
            domStorageEnabled = isEnabled
        }
    }

    /**
     * Enables or disables zoom, scroll bars and scrolling.
     *
     * @param isEnabled Boolean states
     */
    fun setZoomEnabled(isEnabled: Boolean) {
        scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY
        isHorizontalScrollBarEnabled = isEnabled
        isVerticalScrollBarEnabled = isEnabled
        isScrollContainer = isEnabled
        settings.setSupportZoom(isEnabled)
    }

    /**
     * Injecting html data in WebView
     *
     * @param data Data string value
     */
    private fun loadHtmlData(data: String) {
        // Load failures are logged rather than thrown. Relative URLs in the HTML resolve against
        // the https base given here.
        runCatching {
            loadDataWithBaseURL(
                "https://appassets.androidplatform.net",
                data, "text/html", "utf-8", null
            )
        }.onFailure { Log.e("WebView", it.toString()) }
    }

    companion object {
        /**
         * Handles touch events triggered by the user.
         *
         * @param gestureDetector The GestureDetector responsible for detecting gestures.
         * @param scrolled  Mutable object to track scrolling.
         * @param downTime  Mutable object to store the time of touch.
         * @param onSwipe   Callback to handle a swipe event, given the seconds since touch down.
         * @param v         The View that received the touch event.
         * @param event     The MotionEvent containing the touch event data.
         * @return Always false, so the event is not consumed.
         */
        private fun dispatchTouch(
            gestureDetector: GestureDetector,
            scrolled: Ref.BooleanRef,
            downTime: Ref.ObjectRef<Long?>,
            onSwipe: (Double) -> Unit,
            v: View,
            event: MotionEvent
        ): Boolean {
            gestureDetector.onTouchEvent(event)
            // A swipe is reported once, on the lifting of a gesture that scrolled. A plain tap
            // reports only onClick.
            if (event.action == MotionEvent.ACTION_UP && scrolled.element) {
                downTime.element?.let {
                    // Elapsed seconds since the down, for example 1500 ms gives 1.5.
                    val elapsedSeconds = (System.currentTimeMillis() - it) / 1000.0
                    onSwipe.invoke(elapsedSeconds)
                    // Cleared so a later UP without a new down cannot report the same swipe twice.
                    downTime.element = null
                }
            }
            return false
        }
    }

    /**
     * This private class extends the SimpleOnGestureListener and is used to handle touch events
     * triggered by the user.
     *
     * @property scrolled Flag set when the user has initiated a scroll.
     * @property downTime Holder for the time of the initial touch event.
     * @property onTouch Action to perform on touch event.
     * @property onClick Action to perform on click event.
     */
    private class GestureListener(
        private val scrolled: Ref.BooleanRef,
        private val downTime: Ref.ObjectRef<Long?>,
        private val onTouch: () -> Unit,
        private val onClick: (ClickPosition) -> Unit
    ) : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            scrolled.element = false
            downTime.element = System.currentTimeMillis()
            onTouch.invoke()
            // dispatchTouch ignores these return values and always returns false itself.
            return false
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            scrolled.element =  true
            return false
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // View-relative coordinates, truncated to whole pixels.
            onClick.invoke(ClickPosition(e.x.toInt(), e.y.toInt()))
            return false
        }
    }
}
