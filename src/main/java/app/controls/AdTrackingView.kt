/*
 * Hosts one FrameLayout per uuid in Compose and hands it to the caller through onViewAttached. It
 * calls onViewDetached when the uuid changes or the view leaves composition.
 */
package app.controls

import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun AdTrackingView(
    uuid: String,
    modifier: Modifier,
    onViewAttached: (FrameLayout) -> Unit,
    onViewDetached: () -> Unit,
) {
    val context = LocalContext.current
    val frame = remember(uuid) { FrameLayout(context) }

    // Keyed on uuid too, so the AndroidView for a new uuid shows the new frame.
    key(uuid) {
        AndroidView(
            factory = {
                frame
            },
            modifier = modifier
        )
    }

    // This runs after composition. When the uuid changes, the old detach callback runs before the
    // new frame is attached.
    DisposableEffect(uuid) {
        onViewAttached(frame)

        onDispose {
            onViewDetached()
        }
    }
}
