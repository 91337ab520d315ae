package app.ads

import app.ads.core.CoreConfig
import app.ads.sdk.SharedConfigs
import repository.PublisherSignalsRepository

/**
 * The publisher's settings, available before the SDK starts.
 */
object SdkSettings {
    private val signals = PublisherSignalsRepository()

    fun config(): CoreConfig = SharedConfigs.getCoreConfig()

    fun signals(): PublisherSignalsRepository = signals
}
