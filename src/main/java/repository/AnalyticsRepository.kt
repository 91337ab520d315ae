package repository

import kotlinx.serialization.json.JsonObject

/**
 * Takes diagnostic records for delivery to the ad server.
 */
interface AnalyticsRepository {
    fun record(event: JsonObject)
}
