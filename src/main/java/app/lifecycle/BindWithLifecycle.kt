/*
 * Ties a composable to the current lifecycle owner. On entering composition it adds an observer
 * that calls the latest foreground callback on resume and the latest background callback on pause.
 * On leaving composition it removes that observer and calls the latest dispose callback. Each
 * callback is held in updated State and read only when an event fires, so recomposing with new
 * lambdas changes behaviour without registering again.
 */
package app.lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

@Composable
internal fun ObserveLifecycle(
    onForeground: () -> Unit,
    onBackground: () -> Unit,
    onDispose: () -> Unit,
){
    // The effect is keyed on the owner's value, so a new owner disposes the old observer and
    // registers a fresh one, while new callbacks alone do not restart it.
    val lifecycleOwner = rememberUpdatedState(LocalLifecycleOwner.current)
    val foreground = rememberUpdatedState(onForeground)
    val background = rememberUpdatedState(onBackground)
    val dispose = rememberUpdatedState(onDispose)

    DisposableEffect(lifecycleOwner.value) {
        registerObserver(lifecycleOwner, foreground, background, dispose, this)
    }
}

private fun registerObserver(
    owner: State<LifecycleOwner>,
    onForeground: State<() -> Unit>,
    onBackground: State<() -> Unit>,
    onDispose: State<() -> Unit>,
    scope: DisposableEffectScope,
): DisposableEffectResult {
    val lifecycle = owner.value.lifecycle
    val observer = LifecycleEventObserver { eventOwner, event ->
        dispatchLifecycleEvent(
            onForeground = onForeground,
            onBackground = onBackground,
            owner = eventOwner,
            event = event,
        )
    }

    // A newly added observer is sent the events needed to catch up with the lifecycle's current
    // state, so an owner that is already resumed runs the foreground callback right after
    // registration.
    lifecycle.addObserver(observer)

    return LifecycleDisposable(lifecycle, observer, onDispose)
}

// Resume maps to foreground, pause to background; other events are ignored.
private fun dispatchLifecycleEvent(
    onForeground: State<() -> Unit>,
    onBackground: State<() -> Unit>,
    owner: LifecycleOwner,
    event: Lifecycle.Event,
) {
    when (event) {
        Lifecycle.Event.ON_RESUME -> resolveForeground(onForeground).invoke()
        Lifecycle.Event.ON_PAUSE -> resolveBackground(onBackground).invoke()
        else -> Unit
    }
}

private fun resolveForeground(state: State<() -> Unit>): () -> Unit = state.value

private fun resolveBackground(state: State<() -> Unit>): () -> Unit = state.value

private fun resolveDispose(state: State<() -> Unit>): () -> Unit = state.value

internal fun disposeCallback(state: State<() -> Unit>): () -> Unit = resolveDispose(state)
