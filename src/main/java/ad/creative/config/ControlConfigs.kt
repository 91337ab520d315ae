package ad.creative.config

import android.graphics.Color
import defaults.AdCloseDefaults
import ui.Position

/**
 * The mute button: shown or not, its corner, its size (dp) and colours (ARGB).
 */
data class MuteConfig(
    val isEnabled: Boolean = true,
    val corner: Position = AdCloseDefaults.mutePosition(),
    val size: Int = 26,
    val buttonBackgroundColor: Int = 0x80FFFFFF.toInt(),
    val iconColor: Int = Color.BLACK,
)

/**
 * The privacy button: shown or not, its corner, its size (dp) and colours (ARGB).
 */
data class PrivacyConfig(
    val isEnabled: Boolean = true,
    val corner: Position = AdCloseDefaults.privacyPosition(),
    val size: Int = 22,
    val buttonBackgroundColor: Int = 0x80FFFFFF.toInt(),
    val iconColor: Int = Color.BLACK,
)

/**
 * The call-to-action button: shown or not, its label, corner, text size (sp) and colours (ARGB).
 */
data class CtaConfig(
    val isEnabled: Boolean = false,
    val ctaText: String = "Install",
    val position: Position = AdCloseDefaults.ctaPosition(),
    val size: Int = 22,
    val backgroundColor: Int = 0xFF4285F4.toInt(),
    val textColor: Int = Color.WHITE,
)

/**
 * The video progress bar: shown or not, the edge it sits on and its colour (ARGB).
 */
data class ProgressbarConfig(
    val isEnabled: Boolean = true,
    val position: Position = AdCloseDefaults.progressbarPosition(),
    val color: Int = Color.RED,
)

/**
 * The store overlay: seconds before it slides in (negative: never dismissible), shown or not, and
 * whether the user may drag it away.
 */
data class StoreOverlayConfig(
    val delaySeconds: Double = -1.0,
    val isEnabled: Boolean = true,
    val isCloseable: Boolean = false,
)
