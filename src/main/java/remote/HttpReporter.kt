/*
 * Wraps a batch of diagnostic records with device and app fields and posts it as one JSON body. A
 * non-success response becomes an exception for the caller.
 */
package remote

import app.ads.core.NetworkConfig
import app.ads.locator.ServiceLocator
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import source.AppInfoSource
import source.SystemInfoSource

/**
 * Posts diagnostic records, with the device and app they come from, to the ad server's
 * diagnostics endpoint.
 */
class HttpReporter(
    private val systemInfoSource: SystemInfoSource,
    private val appInfoSource: AppInfoSource,
    private val config: NetworkConfig,
) {
    /**
     * Throws when the server does not accept the batch.
     */
    suspend fun send(events: List<JsonObject>) {
        // Body shape: device (os, osVersion, brand, model), app (name, bundleId), and the events
        // array in the order given.
        val body = buildJsonObject {
            put("device", buildJsonObject {
                put("os", "android")
                put("osVersion", systemInfoSource.osVersion())
                put("brand", systemInfoSource.brand())
                put("model", systemInfoSource.model())
            })
            put("app", buildJsonObject {
                put("name", appInfoSource.appName())
                put("bundleId", appInfoSource.bundleId())
            })
            put("events", JsonArray(events))
        }
        // Posted to the configured server URL plus /diagnostics.
        val response = ServiceLocator.getComponent().getImageLoader()
            .postJson(config.serverUrl() + "/diagnostics", body.toString())
        // check throws IllegalStateException naming the response status; nothing here retries.
        check(response.isSuccess()) { "Diagnostics post failed: ${response.status}" }
    }
}
