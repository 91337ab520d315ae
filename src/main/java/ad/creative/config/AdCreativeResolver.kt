package ad.creative.config

import io.adn.sdk.publisher.AdnAdPlacement
import defaults.AdCloseDefaults

/**
 * Resuelve la configuración aplicable para un creative en un índice específico del VAST.
 *
 * Si la [AdConfig] contiene una configuración explícita para ese [index], se retorna directamente.
 * De lo contrario, se genera una configuración por defecto usando:
 * - Delay automático desde [AdCloseDefaults] según índice y placement.
 * - Estrategias por defecto de redirección y carga.
 * - Inhabilitación del [loadingCardEnabled].
 *
 * @param placement Tipo de placement del anuncio.
 * @param index Índice del creative dentro del VAST.
 * @return Configuración lista para aplicar al ad.
 */
internal fun AdConfig.resolve(
    placement: AdnAdPlacement,
    index: Int
): AdCreativeConfig {
    // A negative index, an empty list or an index past the end falls back to defaults instead of
    // throwing.
    return if (index in creativesConfig.indices) {
        creativesConfig[index]
    } else {
        // Only the close delay and loading strategy vary with placement and index. For example,
        // with two configs, index 3 yields defaults carrying index 3.
        AdCreativeConfig(
            index = index,
            autoCloseEnabled = true,
            closeConfig = AdCloseConfig(
                delay = AdCloseDefaults.delayFor(placement, index)
            ),
            muteConfig = MuteConfig(),
            privacyConfig = PrivacyConfig(),
            ctaConfig = CtaConfig(),
            progressbarConfig = ProgressbarConfig(),
            storeOverlayConfig = StoreOverlayConfig(),
            redirectionStrategy = AdCloseDefaults.redirectionStrategy(),
            loadingStrategy = AdCloseDefaults.loadingStrategy(index),
            loadingCardEnabled = false
        )
    }
}
