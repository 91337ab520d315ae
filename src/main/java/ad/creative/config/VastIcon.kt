package ad.creative.config

/**
 * Representa un ícono embebido dentro de un anuncio VAST.
 *
 * @property resource Recurso del ícono.
 * @property widthPx Ancho del ícono en píxeles.
 * @property heightPx Altura del ícono en píxeles.
 * @property clickThroughUrl URL de redirección al hacer click en el ícono.
 * @property clickTracking Lista de URLs de seguimiento de clicks.
 * @property viewTracking Lista de URLs de seguimiento de visualización.
 * @property durationMillis Duración en milisegundos para mostrar el ícono.
 * @property offset Momento de la duración donde se muestra el ícono.
 */
internal data class VastIcon(
    val resource: IconResource,
    val widthPx: Int,
    val heightPx: Int,
    val clickThroughUrl: String?,
    val clickTracking: List<String>,
    val viewTracking: List<String>,
    val durationMillis: Long?,
    val offset: Offset?,
)
