/*
 * Implements ReportingComponents with nine Lazy services that are assigned in the constructor and
 * built only when first needed. Builders that take the module reach sibling services through its
 * getters, while the rest use ServiceLocator. The services form a chain: getRequestFactory builds
 * the connection pool and the event queue, the queue needs the connection config and the response
 * parser, and the parser needs the request sender, which needs the media cache and the clock
 * source.
 */
package app.ads.sdk;

import app.ads.api.ClockSource;
import app.ads.api.ConnectionConfig;
import app.ads.api.ConnectionPool;
import app.ads.api.EventQueue;
import app.ads.api.RequestFactory;
import app.ads.api.SessionManager;
import app.ads.data.EventBuffer;
import app.ads.data.JsonAdLoader;
import app.ads.locator.ServiceLocator;

import app.player.ClockSourceImpl;
import app.player.ConnectionConfigImpl;
import app.player.ConnectionPoolImpl;
import app.player.EventQueueImpl;
import app.player.RequestFactoryImpl;
import app.player.ResponseParser;
import app.player.SessionManagerImpl;

import app.player2.RequestSender;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Lazily creates the connection, event queue, request and session services.
 */
public final class NetworkModule implements ReportingComponents {

    private final  Lazy connectionPool;
    private final Lazy eventQueue;
    private final Lazy connectionConfig;
    private final Lazy requestFactory;
    private final Lazy clockSource;
    private final Lazy eventBuffer;
    private final Lazy requestSender;
    private final Lazy responseParser;
    private final Lazy sessionManager;

    /**
     * The Lazies are assigned here so their lambdas can capture the module, and the assignment
     * order does not matter because no initializer runs in the constructor.
     */
    public NetworkModule() {
        NetworkModule module = this;
        this.connectionConfig = LazyKt.lazy(() -> {
            return buildConnectionConfig();
        });
        this.connectionPool = LazyKt.lazy(() -> {
            return buildConnectionPool(module);
        });
        this.eventQueue = LazyKt.lazy(() -> {
            return buildEventQueue(module);
        });
        this.requestFactory = LazyKt.lazy(() -> {
            return buildRequestFactory(module);
        });
        this.clockSource = LazyKt.lazy(() -> {
            return buildClockSource();
        });
        this.eventBuffer = LazyKt.lazy(() -> {
            return buildEventBuffer();
        });
        this.requestSender = LazyKt.lazy(() -> {
            return buildRequestSender(module);
        });
        this.responseParser = LazyKt.lazy(() -> {
            return buildResponseParser(module);
        });
        this.sessionManager = LazyKt.lazy(() -> {
            return buildSessionManager(module);
        });
    }

    @Override
    public EventQueue getEventQueue() {
        return (EventQueue) this.eventQueue.getValue();
    }

    @Override
    public ConnectionConfig getConnectionConfig() {
        return (ConnectionConfig) this.connectionConfig.getValue();
    }

    @Override
    public SessionManager getSessionManager() {
        return (SessionManager) this.sessionManager.getValue();
    }

    @Override
    public RequestFactory getRequestFactory() {
        return (RequestFactory) this.requestFactory.getValue();
    }

    @Override
    public ConnectionPool getConnectionPool() {
        return (ConnectionPool) this.connectionPool.getValue();
    }

    /**
     * The connection config depends only on locator-provided services (image loader, placement
     * repository, analytics) and not on other services in this module.
     */
    private static final ConnectionConfigImpl buildConnectionConfig() {
        AppComponent component = ServiceLocator.INSTANCE.getComponent();
        return new ConnectionConfigImpl(component.getImageLoader(), component.getPlacementRepo(), component.getAnalytics());
    }

    /**
     * The first getRequestFactory call builds the pool first, then the queue, and the queue in
     * turn builds the connection config and the response parser.
     */
    private static final RequestFactoryImpl buildRequestFactory(NetworkModule module) {
        return new RequestFactoryImpl(module.getConnectionPool(), module.getEventQueue());
    }

    private static final EventQueueImpl buildEventQueue(NetworkModule module) {
        return new EventQueueImpl(module.getConnectionConfig(), module.getResponseParser());
    }

    /**
     * These private getters let the builders that hold the module reach services that
     * ReportingComponents does not expose.
     */
    private final ClockSource getClockSource() {
        return (ClockSource) this.clockSource.getValue();
    }

    private final RequestSender getRequestSender() {
        return (RequestSender) this.requestSender.getValue();
    }

    private final EventBuffer getEventBuffer() {
        return (EventBuffer) this.eventBuffer.getValue();
    }

    private final ResponseParser getResponseParser() {
        return (ResponseParser) this.responseParser.getValue();
    }

    /**
     * The session manager gets a new JsonAdLoader over the component's Json rather than
     * FeatureModule's shared loader. It takes the pool and the config from the locator, but the
     * parser from this module.
     */
    private static final SessionManagerImpl buildSessionManager(NetworkModule module) {
        AppComponent conn = ServiceLocator.INSTANCE.getComponent();
        return new SessionManagerImpl(new JsonAdLoader(conn.getJson()), conn.getConnectionPool(), conn.getConnectionConfig(), module.getResponseParser());
    }

    /**
     * The sender receives the media cache from MediaComponents, so building the parser, or
     * anything that needs it, also builds the video cache.
     */
    private static final RequestSender buildRequestSender(NetworkModule module) {
        MediaComponents component = ServiceLocator.INSTANCE.getComponent();
        return new RequestSender(component.getCache(), module.getClockSource());
    }

    /**
     * The pool gets this module's event buffer but the locator's image loader.
     */
    private static final ConnectionPoolImpl buildConnectionPool(NetworkModule module) {
        CoreComponents app = ServiceLocator.INSTANCE.getComponent();
        return new ConnectionPoolImpl(module.getEventBuffer(), app.getImageLoader());
    }

    private static final EventBuffer buildEventBuffer() {
        return new EventBuffer();
    }

    /**
     * The parser reads the connection config through the locator, while its request sender comes
     * from this module.
     */
    private static final ResponseParser buildResponseParser(NetworkModule module) {
        ReportingComponents conn = ServiceLocator.INSTANCE.getComponent();
        return new ResponseParser(conn.getConnectionConfig(), module.getRequestSender());
    }

    private static final ClockSourceImpl buildClockSource() {
        return new ClockSourceImpl();
    }
}
