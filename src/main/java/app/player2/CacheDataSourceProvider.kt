/*
 * Builds cache-backed data source factories: each factory reads through the cache held by the
 * holder and fetches misses over HTTP using one lazily built HTTP factory that every call reuses.
 */
package app.player2

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource

/**
 * Creates CacheDataSource.Factory instances.
 */
class CacheDataSourceProvider(
    private val cacheProvider: SimpleCacheHolder,
) {
    private val dataSourceFactory: DataSource.Factory by lazy {
        createHttpDataSourceFactory()
    }

    private fun createHttpDataSourceFactory(): DefaultHttpDataSource.Factory {
        return DefaultHttpDataSource.Factory()
            .setUserAgent("ADN-SDK")
            .setConnectTimeoutMs(30_000)
            .setReadTimeoutMs(60_000)
            .setAllowCrossProtocolRedirects(true)
    }

    /**
     * Creates a new CacheDataSource.Factory on each call.
     */
    fun createCacheDataSourceFactory(): CacheDataSource.Factory {
        // FLAG_BLOCK_ON_CACHE makes a read wait when another reader has the same cached span
        // locked, instead of going straight to the network.
        return CacheDataSource.Factory()
            .setCache(cacheProvider.getCache())
            .setUpstreamDataSourceFactory(dataSourceFactory)
            .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE)
    }
}
