/*
 * Assembles a JSON object in one pass from the placement, core config, app info, device info and
 * consent, then hands it to the converter, whose string result is the token.
 */
package app.player

import adn.analytics.AdnDataConverter
import app.ads.api.Analytics
import app.ads.api.ConfigStore
import app.ads.api.RequestBuilder
import app.ads.core.CoreConfig
import app.ads.core.Preferences
import app.ads.persistence.StorageEngine
import diagnostics.DiagnosticReporter
import io.adn.sdk.publisher.AdnAdPlacement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import sdk.facade.AdnFacade
import source.AppInfoSource
import source.PrivacySource
import source.SystemInfoSource

/**
 * Builds the bid token: the publisher's settings (test mode, mediation, privacy mode, extras)
 * and the app, device and consent facts, encoded by the [AdnDataConverter].
 */
class RequestBuilderImpl(
    private val preferences: Preferences,
    private val systemInfoSource: SystemInfoSource,
    private val appInfoSource: AppInfoSource,
    private val coreConfig: CoreConfig,
    private val privacySource: PrivacySource,
    private val storageEngine: StorageEngine,
    private val configStore: ConfigStore,
    private val analytics: Analytics,
    private val dataConverter: AdnDataConverter,
    private val diagnosticReporter: DiagnosticReporter,
) : RequestBuilder {

    /**
     * Each call rebuilds the object, so a change in settings or consent shows up in the next
     * token.
     */
    override fun token(placement: AdnAdPlacement): String = dataConverter.encode(buildJsonObject {
        put("placement", placement.value)
        put("sdkVersion", AdnFacade.getVersionName())
        put("testMode", coreConfig.isTestMode())
        // A missing mediation type is written as JSON null rather than left out.
        put("mediation", coreConfig.mediationType()?.name)
        put("privacyMode", coreConfig.isPrivacyMode())
        putJsonObject("extras") {
            // Booleans and numbers keep their JSON type, and anything else is stored as its
            // toString text, so an extras value of 3 stays the number 3 while a custom object
            // becomes a string.
            coreConfig.extras().forEach { (key, value) ->
                put(key, when (value) {
                    is Boolean -> JsonPrimitive(value)
                    is Number -> JsonPrimitive(value)
                    else -> JsonPrimitive(value.toString())
                })
            }
        }
        putJsonObject("app") {
            put("bundleId", appInfoSource.bundleId())
            put("name", appInfoSource.appName())
        }
        putJsonObject("device") {
            // The os field is a fixed literal and is not read from the system source.
            put("os", "android")
            put("osVersion", systemInfoSource.osVersion())
            put("brand", systemInfoSource.brand())
            put("model", systemInfoSource.model())
            put("language", systemInfoSource.locale())
        }
        // Consent sits at the top level beside the placement, not inside the device object.
        put("consent", privacySource.consentGiven())
    })
}
