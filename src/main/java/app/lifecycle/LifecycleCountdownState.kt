package app.lifecycle

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.saveable.listSaver

class LifecycleCountdownState(timeLeft: Long, val interval: Long) {
    private val _timeLeft: MutableLongState

    init {
        // interval must be above zero or the loop would never reach zero. A restored state also
        // passes this check.
        require(timeLeft >= 0 && interval > 0) { "Time left and interval must be non-negative" + " and interval must be greater than zero." }
        _timeLeft = mutableLongStateOf(timeLeft)
    }

    val timeLeft: Long
        get() = _timeLeft.longValue

    private fun setTimeLeft(value: Long) {
        _timeLeft.longValue = value
    }

    fun tick() {
        if (_timeLeft.longValue > 0) {
            // Clamped at zero, so a saved state always restores. Example: 2500 with interval 1000
            // goes 1500, 500, 0.
            setTimeLeft(maxOf(_timeLeft.longValue - interval, 0L))
        }
    }

    /**
     * A start value of 0 is finished before any tick.
     */
    fun isFinished(): Boolean = _timeLeft.longValue <= 0

    companion object {
        // Saved as [timeLeft, interval].
        val saver = listSaver<LifecycleCountdownState, Long>(
            save = { listOf(it.timeLeft, it.interval) },
            restore = { LifecycleCountdownState(it[0], it[1]) }
        )
    }
}
