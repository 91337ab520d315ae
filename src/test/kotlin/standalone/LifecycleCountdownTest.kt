/*
 * Runs a LifecycleCountdown in Compose under a hand-driven clock. It checks that the countdown
 * ticks only while the activity is resumed and clamps at zero. It also checks that the time left
 * survives a saved-state restore emulated by StateRestorationTester.
 */
package standalone

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.StateRestorationTester
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import app.lifecycle.LifecycleCountdown
import app.lifecycle.LifecycleCountdownState
import app.lifecycle.rememberLifecycleCountdownState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifecycleCountdownTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun countdownTicksWhileResumedStopsWhenPausedStopsAtZeroAndSurvivesTheSaver() {
        // With auto-advance off, time moves only through advanceTimeBy, so each tick count below
        // is exact.
        rule.mainClock.autoAdvance = false
        val restorer = StateRestorationTester(rule)
        lateinit var state: LifecycleCountdownState
        restorer.setContent {
            state = rememberLifecycleCountdownState(timeLeft = 5500, interval = 1000)
            LifecycleCountdown(state)
        }
        rule.mainClock.advanceTimeBy(2500)
        // 5500 minus ticks at 1000 and 2000 ms leaves 3500; the remaining 500 ms do not tick.
        assertEquals(3500L, state.timeLeft)
        // Recreated through the saver, it keeps its time left.
        restore(restorer)
        assertEquals(3500L, state.timeLeft)
        // STARTED is below RESUMED, so the 3000 ms that follow pass without a tick.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.mainClock.advanceTimeBy(3000)
        assertEquals(3500L, state.timeLeft)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.mainClock.advanceTimeBy(1500)
        // After resuming, 1500 ms give one tick: 3500 becomes 2500.
        assertEquals(2500L, state.timeLeft)
        // The last tick stops at zero, and the finished countdown restores too.
        rule.mainClock.advanceTimeBy(3500)
        // From 2500, two ticks give 1500 and 500, and the third stops at 0 instead of going to
        // -500.
        assertEquals(0L, state.timeLeft)
        restore(restorer)
        assertEquals(0L, state.timeLeft)
    }

    private fun restore(restorer: StateRestorationTester) {
        // Auto-advance is on during the restore so recomposition can settle, and off again
        // afterwards so ticks stay exact.
        rule.mainClock.autoAdvance = true
        restorer.emulateSavedInstanceStateRestore()
        rule.mainClock.autoAdvance = false
    }
}
