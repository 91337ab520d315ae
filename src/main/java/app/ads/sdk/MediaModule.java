/*
 * Implements MediaComponents with two lazily built objects: a CacheDataSourceProvider over a
 * SimpleCacheHolder in the app's cache directory, and an ExoStreamingPlayerFactory. Building the
 * player factory calls getCache through the locator, so the first getStreamingPlayerFactory call
 * also builds the cache if it does not exist yet.
 */
package app.ads.sdk;

import app.ads.locator.ServiceLocator;

import app.player.ExoStreamingPlayerFactory;

import app.player2.CacheDataSourceProvider;
import app.player2.ExoPlayerFactory;
import app.player2.PlayerViewFactory;
import app.player2.SimpleCacheHolder;
import app.streaming.StreamingPlayerFactory;

import java.io.File;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Lazily creates the video cache and the player factory on first access.
 */
public final class MediaModule implements MediaComponents {

    private final Lazy cache = LazyKt.lazy(() -> {
        return buildCache();
    });
    private final Lazy streamingPlayerFactory = LazyKt.lazy(() -> {
        return buildStreamingPlayerFactory();
    });

    private static final CacheDataSourceProvider buildCache() {
        AppEnvironment env = ServiceLocator.INSTANCE.getComponent();
        // The holder receives a subdirectory named adn_exoplayer_cache under getCacheDir() and the
        // long 104857600, which equals 100 × 1024 × 1024.
        return new CacheDataSourceProvider(new SimpleCacheHolder(env.getContext(), new File(env.getContext().getCacheDir(), "adn_exoplayer_cache"), 104857600L));
    }

    private static final ExoStreamingPlayerFactory buildStreamingPlayerFactory() {
        AppComponent repo = ServiceLocator.INSTANCE.getComponent();
        // ExoPlayerFactory and PlayerViewFactory get the same context, and only ExoPlayerFactory
        // receives the cache.
        return new ExoStreamingPlayerFactory(new ExoPlayerFactory(repo.getContext(), repo.getCache()), new PlayerViewFactory(repo.getContext()));
    }

    @Override
    public StreamingPlayerFactory getStreamingPlayerFactory() {
        // The cast requires ExoStreamingPlayerFactory to be a StreamingPlayerFactory; otherwise it throws
        // ClassCastException.
        return (StreamingPlayerFactory) this.streamingPlayerFactory.getValue();
    }

    @Override
    public CacheDataSourceProvider getCache() {
        return (CacheDataSourceProvider) this.cache.getValue();
    }
}
