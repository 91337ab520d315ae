/*
 * Declares getters for the event queue, connection config, session manager, request factory and
 * connection pool; NetworkModule implements all five with lazily built instances.
 */
package app.ads.sdk;

import app.ads.api.ConnectionConfig;
import app.ads.api.ConnectionPool;
import app.ads.api.EventQueue;
import app.ads.api.RequestFactory;
import app.ads.api.SessionManager;

/**
 * Provides the connection, event queue, request and session services.
 */
public interface ReportingComponents {

    public EventQueue getEventQueue();

    public ConnectionConfig getConnectionConfig();

    public SessionManager getSessionManager();

    public RequestFactory getRequestFactory();

    public ConnectionPool getConnectionPool();
}
