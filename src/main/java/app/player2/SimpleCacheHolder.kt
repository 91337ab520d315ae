package app.player2

import android.content.Context
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/**
 * Holds a lazily created SimpleCache instance.
 * Thread-safe lazy initialization with double-checked locking.
 */
class SimpleCacheHolder(
    private val context: Context,
    private val cacheDir: File,
    private val cacheSize: Long,
) {
    /**
     * Volatile so the unlocked first read in getCache sees a fully built instance.
     */
    @Volatile
    private var cache: SimpleCache? = null

    private fun createSimpleCache(): SimpleCache {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }

        // cacheSize is a byte limit, and least recently used content is evicted once it is
        // exceeded.
        return SimpleCache(
            cacheDir,
            LeastRecentlyUsedCacheEvictor(cacheSize),
            StandaloneDatabaseProvider(context)
        )
    }

    /**
     * Returns the SimpleCache instance, creating it lazily if necessary.
     * Uses double-checked locking for thread safety.
     */
    fun getCache(): Cache {
        // The second null check under the lock keeps racing threads from building two SimpleCache
        // instances on the same folder.
        return cache ?: synchronized(this) {
            cache ?: createSimpleCache().also { cache = it }
        }
    }
}
