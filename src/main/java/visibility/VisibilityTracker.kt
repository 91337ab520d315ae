/*
 * Polls one view's visible fraction on that view's message queue. Attaching to a window starts the
 * poll, detaching stops it, and each run reports the ratio and reposts itself. observe goes
 * through reset first, so the tracker watches only the latest view and callback.
 */
package visibility

import android.graphics.Rect
import android.view.View

/**
 * Reports the visible share (0..1) of one view's area every [INTERVAL_MS] while it is attached to
 * a window.
 */
class VisibilityTracker {
    private var view: View? = null
    private var onRatio: ((Float) -> Unit)? = null
    private val rect = Rect()
    private val poll = object : Runnable {
        override fun run() {
            val v = view ?: return
            onRatio?.invoke(visibleRatio(v))
            v.postDelayed(this, INTERVAL_MS)
        }
    }
    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            v.post(poll)
        }

        override fun onViewDetachedFromWindow(v: View) {
            v.removeCallbacks(poll)
        }
    }

    fun observe(view: View, onRatio: (Float) -> Unit) {
        reset()
        this.view = view
        this.onRatio = onRatio
        view.addOnAttachStateChangeListener(attachListener)
        // A view that is already attached gets no attach callback, so the poll is started by hand.
        if (view.isAttachedToWindow) attachListener.onViewAttachedToWindow(view)
    }

    private fun visibleRatio(v: View): Float {
        // Long arithmetic avoids Int overflow on large views, and a zero-size view reports 0.
        val area = v.width.toLong() * v.height
        if (area <= 0L || !v.isShown || !v.getGlobalVisibleRect(rect)) return 0f
        // Example: a 100×200 view with a 100×50 visible rect reports 5000 / 20000 = 0.25.
        return (rect.width().toLong() * rect.height()).toFloat() / area
    }

    fun reset() {
        view?.let {
            it.removeOnAttachStateChangeListener(attachListener)
            it.removeCallbacks(poll)
        }
        view = null
        onRatio = null
    }

    fun destroy() = reset()

    private companion object {
        const val INTERVAL_MS = 200L
    }
}
