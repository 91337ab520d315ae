package visibility

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Reports the visible share (0..1) of one view's area on every draw and scroll of its window while
 * it is attached.
 */
class VisibilityTracker {
    private var view: View? = null
    private var onRatio: ((Float) -> Unit)? = null
    private val rect = Rect()
    private val drawListener = ViewTreeObserver.OnPreDrawListener { report(); true }
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener { report() }
    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            v.viewTreeObserver.addOnPreDrawListener(drawListener)
            v.viewTreeObserver.addOnScrollChangedListener(scrollListener)
            report()
        }

        override fun onViewDetachedFromWindow(v: View) {
            v.viewTreeObserver.removeOnPreDrawListener(drawListener)
            v.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        }
    }

    fun observe(view: View, onRatio: (Float) -> Unit) {
        reset()
        this.view = view
        this.onRatio = onRatio
        view.addOnAttachStateChangeListener(attachListener)
        if (view.isAttachedToWindow) attachListener.onViewAttachedToWindow(view)
    }

    private fun report() {
        val v = view ?: return
        onRatio?.invoke(visibleRatio(v))
    }

    private fun visibleRatio(v: View): Float {
        val area = v.width.toLong() * v.height
        if (area <= 0L || !v.isShown || !v.getGlobalVisibleRect(rect)) return 0f
        return (rect.width().toLong() * rect.height()).toFloat() / area
    }

    fun reset() {
        view?.let {
            it.removeOnAttachStateChangeListener(attachListener)
            it.viewTreeObserver.removeOnPreDrawListener(drawListener)
            it.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        }
        view = null
        onRatio = null
    }

    fun destroy() = reset()
}
