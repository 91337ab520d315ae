/*
 * Reads and writes integer settings in a private SharedPreferences file named by FILE_NAME. putInt
 * saves with apply(), which updates the in-memory values at once and writes to disk in the
 * background.
 */
package datasource

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's key-value settings, kept in the app's SharedPreferences.
 */
class SettingsStore(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    private companion object {
        const val FILE_NAME = "adn_sdk_settings"
    }
}
