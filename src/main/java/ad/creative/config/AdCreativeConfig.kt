package ad.creative.config

/**
 * Configuración de un creative: estrategias de carga, comportamiento de redirección y configuraciones
 * visuales como botones de cierre, silencio, privacidad, CTA, barra de progreso y overlay de tienda.
 *
 * @property index Orden del creative dentro del flujo VAST.
 * @property autoCloseEnabled Si el cierre automático está habilitado.
 * @property closeConfig Configuración del botón de cierre del creative.
 * @property muteConfig Configuración del botón de silencio.
 * @property privacyConfig Configuración del botón de privacidad.
 * @property ctaConfig Configuración del botón de llamada a la acción (CTA).
 * @property progressbarConfig Configuración de la barra de progreso del creative.
 * @property storeOverlayConfig Configuración del overlay de tienda.
 * @property redirectionStrategy Comportamiento de redirección tras el clic.
 * @property loadingStrategy Estrategia de carga del creative.
 * @property loadingCardEnabled Si se muestra una tarjeta de carga.
 */
data class AdCreativeConfig(
    val index: Int,
    val autoCloseEnabled: Boolean,
    val closeConfig: AdCloseConfig,
    val muteConfig: MuteConfig,
    val privacyConfig: PrivacyConfig,
    val ctaConfig: CtaConfig,
    val progressbarConfig: ProgressbarConfig,
    val storeOverlayConfig: StoreOverlayConfig,
    val redirectionStrategy: RedirectionStrategy,
    val loadingStrategy: LoadingStrategy,
    val loadingCardEnabled: Boolean,
)
