/*
 * Declares getters for the ad feature services: config, JSON ad loading, caching, banner config,
 * session, placements, tracking, reporting, analytics, bidding and the viewport. FeatureModule
 * supplies each one as a lazily built single instance, and several of its builders call back into
 * these getters through the service locator, so the order of first use decides the order of
 * construction.
 */
package app.ads.sdk;

import app.ads.api.Analytics;
import app.ads.api.BannerConfig;
import app.ads.api.ConfigStore;
import app.ads.api.EventSink;
import app.ads.api.PlacementRepository;
import app.ads.api.Reporter;
import app.ads.api.RequestBuilder;
import app.ads.api.RetryPolicy;
import app.ads.api.Session;
import app.ads.api.Tracker;
import app.ads.api.Viewport;
import app.ads.data.AdCache;
import app.ads.data.JsonAdLoader;

import app.player.Bidding;

import adn.analytics.AdnDataConverter;

/**
 * Provides the ad feature services.
 */
public interface FeatureComponents {

    public ConfigStore getConfigStore();

    public JsonAdLoader getAdLoader();

    public AdCache getAdCache();

    public BannerConfig getBannerConfig();

    public Session getSession();

    public PlacementRepository getPlacementRepo();

    public Tracker getTracker();

    public Reporter getReporter();

    public AdnDataConverter getDataConverter();

    public EventSink getEventSink();

    public RequestBuilder getRequestBuilder();

    public RetryPolicy getRetryPolicy();

    public Analytics getAnalytics();

    public Bidding getBidding();

    public Viewport getViewport();
}
