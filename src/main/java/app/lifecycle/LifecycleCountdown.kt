/*
 * Runs a countdown only while the host lifecycle is resumed. Each resume starts a coroutine that
 * waits one interval and then ticks the state until it finishes, and pause and disposal cancel
 * that coroutine. The job is kept in remembered state so a later event can find and cancel it. The
 * countdown state is kept across recreation through its saver.
 */
package app.lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
internal fun LifecycleCountdown(state: LifecycleCountdownState) {
    val scope = rememberCoroutineScope()
    // Holds the most recently launched job and is null until the first resume.
    val jobState = remember { mutableStateOf<Job?>(null) }

    ObserveLifecycle(
        onForeground = {
            startCountdownAction(scope, jobState, state)
        },
        onBackground = { cancelJob(jobState) },
        onDispose = { cancelJobOnDispose(jobState) }
    )
}

private fun startCountdownAction(
    scope: CoroutineScope,
    state: MutableState<Job?>,
    countdown: LifecycleCountdownState,
) {
    launchCountdown(scope, state, countdown)
}

private fun cancelJob(state: MutableState<Job?>) {
    readJob(state)?.cancel()
}

private fun cancelJobOnDispose(state: MutableState<Job?>) {
    readJob(state)?.cancel()
}

// Restarts the countdown, cancelling any running job first.
private fun launchCountdown(
    scope: CoroutineScope,
    state: MutableState<Job?>,
    countdown: LifecycleCountdownState
) {
    cancelJob(state)
    writeJob(
        state = state,
        job = scope.launch {
            // The delay comes before each tick, so after a resume the next decrement waits a full
            // interval, and a cancel during the delay skips that tick.
            while (!countdown.isFinished()) {
                delay(countdown.interval)
                countdown.tick()
            }
        }
    )
}

private fun readJob(state: MutableState<Job?>): Job? = state.value

private fun writeJob(state: MutableState<Job?>, job: Job?) {
    state.value = job
}

@Composable
fun rememberLifecycleCountdownState(
    timeLeft: Long,
    interval: Long,
) = rememberSaveable(
    saver = LifecycleCountdownState.saver
) {
    createCountdownState(timeLeft, interval)
}

private fun createCountdownState(timeLeft: Long, interval: Long) =
    LifecycleCountdownState(timeLeft = timeLeft, interval = interval)
