package ad.creative.config

/**
 * Configuración específica para la creatividad de un anuncio VAST.
 *
 * @property creativesConfig Lista de configuraciones por creative.
 * @property endCardDisplayMode Modo de visualización de la end card después del video.
 */
data class AdConfig(
    val creativesConfig: List<AdCreativeConfig>,
    val endCardDisplayMode: EndCardDisplayMode,
)
