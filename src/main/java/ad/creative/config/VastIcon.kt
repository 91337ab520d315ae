package ad.creative.config

/**
 * Representa un Ã­cono embebido dentro de un anuncio VAST.
 *
 * @property resource Recurso del ícono.
 * @property widthPx Ancho del Ã­cono en pÃ­xeles.
 * @property heightPx Altura del Ã­cono en pÃ­xeles.
 * @property clickThroughUrl URL de redirecciÃ³n al hacer click en el Ã­cono.
 * @property clickTracking Lista de URLs de seguimiento de clicks.
 * @property viewTracking Lista de URLs de seguimiento de visualizaciÃ³n.
 * @property durationMillis DuraciÃ³n en milisegundos para mostrar el Ã­cono.
 * @property offset Momento de la duraciÃ³n donde se muestra el Ã­cono.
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
