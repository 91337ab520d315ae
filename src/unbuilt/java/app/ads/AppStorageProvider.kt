/*
 * Exposes the application context, a Json instance built once at construction, and LocalStorage
 * that is created from that same context only on first access.
 */
package app.ads

import android.content.Context
import app.storage.LocalStorage
import app.util.JsonFactory
import kotlinx.serialization.json.Json

/**
 * Provider of local storage, JSON coding, and Android context.
 *
 * @param appContext Android application context.
 */
internal class AppStorageProvider(
    appContext: Context,
) : StorageSource {

    override val context: Context = appContext
    override val json: Json = JsonFactory.create()
    override val storage: LocalStorage by lazy { LocalStorage(context) }
}
