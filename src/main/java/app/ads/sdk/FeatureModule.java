/*
 * Implements FeatureComponents with one Lazy per service; nothing is built until its getter is
 * first called, and the instance is then reused. Builders are static and resolve their
 * dependencies through ServiceLocator.INSTANCE.getComponent(), so one getter can start a chain of
 * builds across other modules. For example, getViewport builds the ad loader and the request
 * builder, and the request builder in turn pulls in the preferences, privacy source, config store,
 * analytics, storage engine and data converter. Bidding alone reads its config store from this
 * module directly, and the process-wide configs come from SharedConfigs.
 */
package app.ads.sdk;

import ads.AdRequestFactory;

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
import app.ads.core.CoreConfig;
import app.ads.core.Preferences;
import app.ads.data.AdCache;
import app.ads.data.AdCacheImpl;
import app.ads.data.JsonAdLoader;
import app.ads.locator.ServiceLocator;
import app.ads.persistence.StorageEngine;

import app.player.AnalyticsImpl;
import app.player.BannerConfigImpl;
import app.player.Bidding;
import app.player.ConfigStoreImpl;
import app.player.EventSinkImpl;
import app.player.PlacementRepositoryImpl;
import app.player.ReporterImpl;
import app.player.RequestBuilderImpl;
import app.player.RetryPolicyImpl;
import app.player.SessionImpl;
import app.player.TrackerImpl;
import app.player.ViewportImpl;

import adn.analytics.AdnDataConverter;

import diagnostics.DiagnosticReporter;

import source.AppInfoSource;
import source.PrivacySource;
import source.SystemInfoSource;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Lazily creates the ad feature services on first access.
 */
public final class FeatureModule implements FeatureComponents {

    private final Lazy dataConverter = LazyKt.lazy(() -> buildDataConverter());
    private final Lazy analytics = LazyKt.lazy(() -> buildAnalytics());
    /**
     * The bidding and adCache fields are assigned in the constructor, and the bidding initializer
     * captures this module.
     */
    private final Lazy bidding;
    private final Lazy requestBuilder = LazyKt.lazy(() -> buildRequestBuilder());
    private final Lazy bannerConfig = LazyKt.lazy(() -> buildBannerConfig());
    private final Lazy reporter = LazyKt.lazy(() -> buildReporter());
    private final Lazy session = LazyKt.lazy(() -> buildSession());
    private final Lazy placementRepo = LazyKt.lazy(() -> buildPlacementRepo());
    private final Lazy eventSink = LazyKt.lazy(() -> buildEventSink());
    private final Lazy retryPolicy = LazyKt.lazy(() -> buildRetryPolicy());
    private final Lazy adLoader = LazyKt.lazy(() -> buildAdLoader());
    private final Lazy viewport = LazyKt.lazy(() -> buildViewport());
    private final Lazy configStore = LazyKt.lazy(() -> buildConfigStore());
    private final Lazy tracker = LazyKt.lazy(() -> buildTracker());
    private final Lazy adCache;

    /**
     * The constructor only creates the two lambdas and runs neither, so constructing the module
     * needs no locator.
     */
    public FeatureModule() {
        FeatureModule module = this;
        this.bidding = LazyKt.lazy(() -> {
            return buildBidding(module);
        });
        this.adCache = LazyKt.lazy(() -> {
            return buildAdCache();
        });
    }

    /**
     * Each getter casts the raw Lazy value. The first call runs the matching build method under
     * Lazy's default synchronized mode, and every later call returns that same instance.
     */
    @Override
    public ConfigStore getConfigStore() {
        return (ConfigStore) this.configStore.getValue();
    }

    @Override
    public JsonAdLoader getAdLoader() {
        return (JsonAdLoader) this.adLoader.getValue();
    }

    @Override
    public AdCache getAdCache() {
        return (AdCache) this.adCache.getValue();
    }

    @Override
    public BannerConfig getBannerConfig() {
        return (BannerConfig) this.bannerConfig.getValue();
    }

    @Override
    public Session getSession() {
        return (Session) this.session.getValue();
    }

    @Override
    public PlacementRepository getPlacementRepo() {
        return (PlacementRepository) this.placementRepo.getValue();
    }

    @Override
    public Tracker getTracker() {
        return (Tracker) this.tracker.getValue();
    }

    @Override
    public Reporter getReporter() {
        return (Reporter) this.reporter.getValue();
    }

    @Override
    public AdnDataConverter getDataConverter() {
        return (AdnDataConverter) this.dataConverter.getValue();
    }

    @Override
    public EventSink getEventSink() {
        return (EventSink) this.eventSink.getValue();
    }

    @Override
    public RequestBuilder getRequestBuilder() {
        return (RequestBuilder) this.requestBuilder.getValue();
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return (RetryPolicy) this.retryPolicy.getValue();
    }

    @Override
    public Analytics getAnalytics() {
        return (Analytics) this.analytics.getValue();
    }

    @Override
    public Bidding getBidding() {
        return (Bidding) this.bidding.getValue();
    }

    @Override
    public Viewport getViewport() {
        return (Viewport) this.viewport.getValue();
    }

    private static final AnalyticsImpl buildAnalytics() {
        return new AnalyticsImpl();
    }

    /**
     * Resolving the ad loader and the request builder through the component builds them if needed.
     * For the request builder, that means first building its ten constructor inputs.
     */
    private static final ViewportImpl buildViewport() {
        AppComponent component = ServiceLocator.INSTANCE.getComponent();
        // The viewport gets a new AdRequestFactory over the system info, app info and
        // privacy sources, plus the ad loader and the request builder.
        return new ViewportImpl(component.getImageLoader(), new AdRequestFactory(component.getSystemInfoSource(), component.getAppInfoSource(), component.getPrivacySource()), component.getAdLoader(), component.getRequestBuilder());
    }

    /**
     * Dependencies are fetched into locals in one order and passed in another. For example, the
     * storage engine is fetched after the config store and analytics but is passed ahead of both.
     */
    private static final RequestBuilderImpl buildRequestBuilder() {
        AppComponent repo = ServiceLocator.INSTANCE.getComponent();
        Preferences preferences = repo.getPreferences();
        SystemInfoSource systemInfoSource = repo.getSystemInfoSource();
        AppInfoSource appInfoSource = repo.getAppInfoSource();
        // The core config comes from SharedConfigs rather than the locator, so this builder and
        // ServiceRegistry's CoreService use the same CoreConfig instance.
        CoreConfig coreConfig = SharedConfigs.getCoreConfig();
        PrivacySource privacySource = repo.getPrivacySource();
        ConfigStore configStore = repo.getConfigStore();
        Analytics analytics = repo.getAnalytics();
        StorageEngine storageEngine = repo.getStorageEngine();
        AdnDataConverter converter = repo.getDataConverter();
        DiagnosticReporter diagnosticReporter = repo.getDiagnosticReporter();
        return new RequestBuilderImpl(preferences, systemInfoSource, appInfoSource, coreConfig, privacySource, storageEngine, configStore, analytics, converter, diagnosticReporter);
    }

    private static final RetryPolicyImpl buildRetryPolicy() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new RetryPolicyImpl(infra.getContext());
    }

    /**
     * The ad cache takes no inputs, but the session builder depends on it through getAdCache.
     */
    private static final AdCacheImpl buildAdCache() {
        return new AdCacheImpl();
    }

    private static final BannerConfigImpl buildBannerConfig() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new BannerConfigImpl(infra.getContext());
    }

    private static final ReporterImpl buildReporter() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new ReporterImpl(infra.getSettings());
    }

    /**
     * Building the session forces the privacy source, the shared NetworkConfig and the ad cache to
     * be built.
     */
    private static final SessionImpl buildSession() {
        AppComponent service = ServiceLocator.INSTANCE.getComponent();
        return new SessionImpl(service.getPrivacySource(), SharedConfigs.getNetworkConfig(), service.getAdCache());
    }

    private static final EventSinkImpl buildEventSink() {
        CoreComponents state = ServiceLocator.INSTANCE.getComponent();
        return new EventSinkImpl(state.getImageLoader());
    }

    /**
     * The tracker needs the session, so the first getTracker call also builds the session and,
     * through it, the ad cache.
     */
    private static final TrackerImpl buildTracker() {
        AppComponent tracker = ServiceLocator.INSTANCE.getComponent();
        return new TrackerImpl(tracker.getImageLoader(), tracker.getNetworkMonitor(), tracker.getAppInfoSource(), tracker.getSystemInfoSource(), tracker.getPreferences(), tracker.getSession());
    }

    /**
     * ConfigStoreImpl receives the settings store plus ServiceRegistry's shared NetworkService,
     * which is itself built from SharedConfigs' network config.
     */
    private static final ConfigStoreImpl buildConfigStore() {
        AppEnvironment storage = ServiceLocator.INSTANCE.getComponent();
        return new ConfigStoreImpl(storage.getSettings(), ServiceRegistry.getNetworkService());
    }

    private static final PlacementRepositoryImpl buildPlacementRepo() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new PlacementRepositoryImpl(infra.getContext());
    }

    private static final AdnDataConverter buildDataConverter() {
        return new AdnDataConverter();
    }

    /**
     * This JsonAdLoader wraps AppEnvironment's kotlinx Json; NetworkModule's session manager
     * constructs its own JsonAdLoader instead of using this one.
     */
    private static final JsonAdLoader buildAdLoader() {
        AppEnvironment storage = ServiceLocator.INSTANCE.getComponent();
        return new JsonAdLoader(storage.getJson());
    }

    /**
     * The module is passed in explicitly, so the config store is read from that instance's Lazy
     * rather than through ServiceLocator.
     */
    private static final Bidding buildBidding(FeatureModule module) {
        return new Bidding(module.getConfigStore());
    }
}
