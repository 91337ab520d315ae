package standalone

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.StateRestorationTester
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import app.lifecycle.LifecycleCountdown
import app.lifecycle.LifecycleCountdownState
import app.lifecycle.rememberLifecycleCountdownState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifecycleCountdownTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun stateTicksToFinishedAndSurvivesTheSaver() {
        val state = LifecycleCountdownState(timeLeft = 1500, interval = 1000)
        state.tick()
        assertFalse(state.isFinished())
        state.tick()
        state.tick()
        assertEquals(-500L, state.timeLeft)
        assertTrue(state.isFinished())

        val restorer = StateRestorationTester(rule)
        lateinit var saved: LifecycleCountdownState
        restorer.setContent { saved = rememberLifecycleCountdownState(timeLeft = 3000, interval = 1000) }
        saved.tick()
        restorer.emulateSavedInstanceStateRestore()
        assertEquals(2000L, saved.timeLeft)
    }

    @Test
    fun countdownTicksWhileResumedAndStopsWhenPaused() {
        rule.mainClock.autoAdvance = false
        lateinit var state: LifecycleCountdownState
        rule.setContent {
            state = rememberLifecycleCountdownState(timeLeft = 5000, interval = 1000)
            LifecycleCountdown(state)
        }
        rule.mainClock.advanceTimeBy(2500)
        assertEquals(3000L, state.timeLeft)
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.mainClock.advanceTimeBy(3000)
        assertEquals(3000L, state.timeLeft)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.mainClock.advanceTimeBy(1500)
        assertEquals(2000L, state.timeLeft)
    }
}
