/*
 * Undoes a registration when the Compose effect leaves. It detaches the observer from its
 * lifecycle first, so no further events arrive, and then calls the latest dispose callback.
 */
package app.lifecycle

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

internal class LifecycleDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val onDispose: State<() -> Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
        disposeCallback(onDispose).invoke()
    }
}
