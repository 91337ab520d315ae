/*
 * Draws a full-screen card over a themed background, with an optional icon, a title and a spinner
 * stacked in its center 12 dp apart.
 */
package app.fullscreen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import design.OverlayDefaults

/**
 * Covers an HTML scene while its page loads: the app's icon (when known), its name and a spinner.
 */
@Composable
internal fun LoadingCard(imageUrl: String?, title: String) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(OverlayDefaults.defaultBackgroundColor()),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // When imageUrl is null the icon is skipped entirely, so the column shrinks and stays
            // centered rather than keeping an empty 72 dp slot.
            imageUrl?.let {
                // With no content description, accessibility services skip the icon, and the title
                // below it is what gets read.
                AsyncImage(model = it, contentDescription = null, modifier = Modifier.size(72.dp))
            }
            Text(text = title, color = Color.White)
            CircularProgressIndicator(color = OverlayDefaults.progressColor)
        }
    }
}
