/*
 * Holds the application context and lazily builds the shared Json format and settings store, each
 * created on first use and reused afterwards.
 */
package app.ads.sdk

import android.content.Context
import datasource.SettingsStore
import kotlinx.serialization.json.Json

internal class CoreModule(
    appContext: Context,
) : AppEnvironment {

    private val context: Context = appContext

    private val jsonFormat by lazy {
        // Decoding is lenient: unknown keys are ignored, enums match case-insensitively, trailing
        // commas pass, and coerceInputValues falls back to property defaults for nulls and unknown
        // enum values; comments are still rejected.
        Json {
            useAlternativeNames = false
            coerceInputValues = true
            allowTrailingComma = true
            decodeEnumsCaseInsensitive = true
            ignoreUnknownKeys = true
            isLenient = true
            allowComments = false
            allowStructuredMapKeys = false
        }
    }

    private val settingsStore by lazy { SettingsStore(context) }

    override fun getContext(): Context = context

    override fun getJson(): Json = jsonFormat

    override fun getSettings(): SettingsStore = settingsStore
}
