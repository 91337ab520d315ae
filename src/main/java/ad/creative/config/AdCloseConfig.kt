package ad.creative.config

import android.graphics.Color
import defaults.AdCloseDefaults
import ui.CloseButtonType
import ui.Position

/**
 * Configuración de presentación del botón de cierre para un anuncio VAST.
 *
 * @property type Tipo del botón de cierre (por defecto definido por [AdCloseDefaults]).
 * @property delay Tiempo de espera antes de mostrar el botón.
 * @property clickableRatio Proporción del área clickeable del botón.
 * @property position Posición del botón dentro del contenedor del anuncio.
 * @property size Tamaño del botón.
 * @property color Color del contenido del botón (por defecto negro con máxima opacidad).
 */
data class AdCloseConfig(
    val type: CloseButtonType = AdCloseDefaults.closeButtonType(),
    val delay: Int = 5,
    val clickableRatio: Float = 1f,
    val position: Position = AdCloseDefaults.position(),
    val size: Int = 26,
    val color: Int = Color.BLACK
)
