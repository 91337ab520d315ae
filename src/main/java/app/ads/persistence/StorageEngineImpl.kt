/*
 * Implements StorageEngine and keeps the Context it is built with.
 */
package app.ads.persistence

import android.content.Context

class StorageEngineImpl(private val context: Context) : StorageEngine
