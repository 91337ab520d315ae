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
) {
    /**
     * A scene's resolved look and behaviour: the controls every scene has.
     */
    sealed interface Template {
        val closeConfig: AdCloseConfig
        val privacy: PrivacyConfig
        val storeOverlay: StoreOverlayConfig
        val cta: CtaConfig
        val redirectionStrategy: RedirectionStrategy
        val endCardDisplayMode: EndCardDisplayMode
    }

    data class HtmlConfig(
        override val closeConfig: AdCloseConfig,
        override val privacy: PrivacyConfig,
        override val storeOverlay: StoreOverlayConfig,
        override val cta: CtaConfig,
        override val redirectionStrategy: RedirectionStrategy,
        override val endCardDisplayMode: EndCardDisplayMode,
        val loadingStrategy: LoadingStrategy,
        val loadingCardEnabled: Boolean,
    ) : Template

    data class ImageConfig(
        override val closeConfig: AdCloseConfig,
        override val privacy: PrivacyConfig,
        override val storeOverlay: StoreOverlayConfig,
        override val cta: CtaConfig,
        override val redirectionStrategy: RedirectionStrategy,
        override val endCardDisplayMode: EndCardDisplayMode,
    ) : Template

    data class VideoConfig(
        override val closeConfig: AdCloseConfig,
        override val privacy: PrivacyConfig,
        override val storeOverlay: StoreOverlayConfig,
        override val cta: CtaConfig,
        override val redirectionStrategy: RedirectionStrategy,
        override val endCardDisplayMode: EndCardDisplayMode,
        val mute: MuteConfig,
        val progress: ProgressbarConfig,
        val autoCloseEnabled: Boolean,
    ) : Template
}
