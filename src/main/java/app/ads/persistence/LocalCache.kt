package app.ads.persistence

import android.content.Context
import kotlinx.serialization.json.JsonObject

/**
 * Holds diagnostic records until they are delivered, oldest first.
 */
class LocalCache(private val context: Context) {
    private val records = mutableListOf<JsonObject>()

    @Synchronized
    fun add(record: JsonObject) {
        records.add(record)
    }

    @Synchronized
    fun pending(): List<JsonObject> = records.toList()

    /**
     * Removes the oldest [count] records, the ones a delivered batch held.
     */
    @Synchronized
    fun remove(count: Int) {
        repeat(minOf(count, records.size)) { records.removeAt(0) }
    }
}
