package app.ads.sdk;

import app.streaming.StreamingPlayerFactory;

import app.player2.CacheDataSourceProvider;

/**
 * Provides the media player factory and the video cache.
 */
public interface MediaComponents {

    /**
     * MediaModule implements this by casting its streaming player factory.
     */
    public StreamingPlayerFactory getStreamingPlayerFactory();

    public CacheDataSourceProvider getCache();
}
