package logging

import android.util.Log

/**
 * The SDK's log. Nothing is written until the publisher turns logging on with setEnabled
 * (AdnFacade.setLoggingEnabled).
 */
object Logger {
    private const val TAG = "AdnSdk"

    @Volatile
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun info(message: String) {
        if (enabled) Log.i(TAG, message)
    }

    fun log(tag: String, message: String) {
        if (enabled) Log.d(tag, message)
    }

    fun error(tag: String, throwable: Throwable) {
        if (enabled) Log.e(tag, throwable.message ?: throwable.toString(), throwable)
    }
}
