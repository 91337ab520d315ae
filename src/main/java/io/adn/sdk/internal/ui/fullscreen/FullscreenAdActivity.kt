/*
 * Hosts a scene controller in its own activity. launch() parks the controller in a static map
 * under a random UUID and starts the activity with that id and the orientation as extras. onCreate
 * looks the controller up, renders FullscreenAdScreen and finishes when the controller emits
 * Finish. It starts the controller only on a fresh creation. onDestroy releases the controller and
 * its map entry only when the activity is truly finishing.
 */
package io.adn.sdk.internal.ui.fullscreen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import app.ad.session.AdAction
import app.ad.session.AdSceneController
import app.fullscreen.FullscreenAdScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Shows a fullscreen ad: its scenes through [FullscreenAdScreen], until the controller finishes
 * the ad. Leaving the activity any other way closes the ad as the system's.
 */
class FullscreenAdActivity : ComponentActivity() {
    private var controllerId: String? = null
    private var controller: AdSceneController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = intent.getStringExtra(EXTRA_CONTROLLER_ID)
        // A missing or unknown id finishes the activity at once. This includes a new process,
        // where the static map starts empty.
        val controller = id?.let(controllers::get)
        if (controller == null) {
            finish()
            return
        }
        controllerId = id
        this.controller = controller
        // Falls back to the current orientation when the extra is absent.
        requestedOrientation = intent.getIntExtra(EXTRA_ORIENTATION, requestedOrientation)

        setContent { FullscreenAdScreen(controller) }
        // Collected in lifecycleScope, so collection stops with this instance; a recreated
        // instance subscribes again.
        lifecycleScope.launch {
            controller.events.collect { action ->
                if (action is AdAction.Finish) finish()
            }
        }
        // A recreated activity keeps the scenes already started.
        if (savedInstanceState == null) controller.start(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipped on a configuration change, so the controller and its map entry survive for the
        // recreated activity. onSystemClose is called on every finishing destroy, including one
        // after the controller's own Finish.
        if (isFinishing) {
            controller?.onSystemClose()
            controller?.destroy()
            controllerId?.let(controllers::remove)
        }
    }

    internal companion object {
        private const val EXTRA_CONTROLLER_ID = "adn.controller_id"
        private const val EXTRA_ORIENTATION = "adn.orientation"

        /** Controllers handed to the activities that show them, by id. */
        private val controllers = ConcurrentHashMap<String, AdSceneController>()

        suspend fun launch(activity: Activity, orientation: Int, controller: AdSceneController) {
            val id = UUID.randomUUID().toString()
            controllers[id] = controller
            val intent = Intent(activity, FullscreenAdActivity::class.java)
                .putExtra(EXTRA_CONTROLLER_ID, id)
                .putExtra(EXTRA_ORIENTATION, orientation)
            // Only startActivity moves to the main thread. The map entry is written first, so it
            // exists by the time onCreate reads it.
            withContext(Dispatchers.Main) { activity.startActivity(intent) }
        }
    }
}
