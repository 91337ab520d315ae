package repository

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import logging.Logger

/**
 * The publisher's signals: custom data (a JSON object), targeting params and the signals context.
 * Publisher signals events carry them merged.
 */
class PublisherSignalsRepository {
    private var customData: Map<String, JsonElement> = emptyMap()
    private val targetingParams = LinkedHashMap<String, JsonElement>()
    private var signalsContext: String? = null

    /**
     * Replaces the stored custom data; a string that is not a JSON object is logged and dropped.
     */
    @Synchronized
    fun setCustomData(jsonString: String) {
        runCatching { Json.parseToJsonElement(jsonString).jsonObject }
            .onSuccess { customData = it }
            .onFailure { Logger.error(TAG, it) }
    }

    /**
     * Adds to the stored params; a key set again takes the new value.
     */
    @Synchronized
    fun setTargetingParams(params: Map<String, Any>) {
        params.forEach { (key, value) -> targetingParams[key] = toJson(value) }
    }

    @Synchronized
    fun setSignalsContext(signalsContext: String) {
        this.signalsContext = signalsContext
    }

    /**
     * Custom data, then targeting params, then the context under "signalsContext"; null while
     * nothing is stored.
     */
    @Synchronized
    fun signals(): Map<String, JsonElement>? {
        val result = LinkedHashMap<String, JsonElement>(customData)
        result.putAll(targetingParams)
        signalsContext?.let { result[SIGNALS_CONTEXT_KEY] = JsonPrimitive(it) }
        return result.ifEmpty { null }
    }

    private fun toJson(value: Any): JsonElement = when (value) {
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is String -> JsonPrimitive(value)
        is JsonElement -> value
        else -> JsonPrimitive(value.toString())
    }

    private companion object {
        const val TAG = "PublisherSignals"
        const val SIGNALS_CONTEXT_KEY = "signalsContext"
    }
}
