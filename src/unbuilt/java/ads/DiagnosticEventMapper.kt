/*
 * Builds an sdk_diagnostic payload from a DiagnosticEvent, adding device and app details from the
 * system and app sources and the environment from the config source. Some fields, such as the
 * version strings, osName and osBuild, are fixed literals rather than read from the device.
 */
package ads

import source.AppInfoSource
import source.SdkConfigSource
import source.SystemInfoSource
import dto.ImageSceneContent
import diagnostics.DiagnosticEvent
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

class DiagnosticEventMapper(
    private val systemInfoDataSource: SystemInfoSource,
    private val appInfoDataSource: AppInfoSource,
    private val sdkConfigDataSource: SdkConfigSource,
) {

    fun toDiagnosticEvent(event: DiagnosticEvent): ImageSceneContent {
        return ImageSceneContent(
            schedule = event.schedule(),
            eventType = "sdk_diagnostic",
            sdkVersion = "v0.2",
            adType = event.adType(),
            timestamp = event.timestamp(),
            model = systemInfoDataSource.model(),
            appId = appInfoDataSource.bundleId(),
            appName = appInfoDataSource.appName(),
            playServicesVersion = "4.28.1",
            osVersion = systemInfoDataSource.osVersion(),
            osName = "android",
            osBuild = "34",
            reason = event.reason(),
            isTest = false,
            ipAddress = event.ipAddress(),
            networkType = event.networkType(),
            isp = event.isp(),
            carrier = event.carrier(),
            carrierMccMnc = event.carrierMccMnc(),
            environment = sdkConfigDataSource.environment().value,
            params = toJsonParams(event.params()),
        )
    }

    /**
     * Null values are dropped rather than sent as JSON null. Strings, numbers and booleans keep
     * their JSON type, and anything else becomes its toString text. Example: a to 1, b to null and
     * c to listOf(1) give a as 1 and c as the string [1].
     */
    private fun toJsonParams(map: Map<String, Any?>): Map<String, JsonElement> =
        map.filterValues { it != null }.mapValues { (_, value) ->
            when (value) {
                is String -> JsonPrimitive(value)
                is Number -> JsonPrimitive(value)
                is Boolean -> JsonPrimitive(value)
                else -> JsonPrimitive(value.toString())
            }
        }
}
