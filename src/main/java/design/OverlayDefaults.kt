package design

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ui.Position

/**
 * Sizes and colours the ad's overlay controls share.
 */
object OverlayDefaults {
    val padding: Dp = 12.dp
    val MARGIN: Dp = 12.dp
    val progressStrokeWidth: Dp = 3.dp
    val disabledColor: Color = Color(0xFF9E9E9E)
    val progressColor: Color = Color.White
    val contentPadding: PaddingValues = PaddingValues(16.dp)
    val ctaFontSize: TextUnit = 16.sp
    val controlBackground: Color = Color(0x80FFFFFF)

    fun defaultBackgroundColor(): Color = Color.Black
}

/** The round translucent backdrop of the close control. */
fun Modifier.closeButtonBackground(): Modifier =
    clip(CircleShape).background(OverlayDefaults.controlBackground)

fun Position.toAlignment(): Alignment = when (this) {
    Position.TopLeft -> Alignment.TopStart
    Position.TopRight -> Alignment.TopEnd
    Position.BottomLeft -> Alignment.BottomStart
    Position.BottomRight -> Alignment.BottomEnd
}

/** An ARGB colour value. */
fun Int.toColor(): Color = Color(this)

/** A square of this many dp. */
fun Int.toDpSize(): DpSize = DpSize(dp, dp)

/** A control's backdrop colour from its ARGB config value. */
fun Int.toBackgroundColor(): Color = Color(this)

/** A control's icon colour from its ARGB config value. */
fun Int.toIconColor(): Color = Color(this)
