package app.ads.sdk;

import app.ads.core.CrashReporter;
import app.ads.core.HttpClient;
import app.ads.core.Logger;
import app.ads.core.NetworkMonitor;
import app.ads.core.Preferences;
import app.ads.image.ImageLoader;

/**
 * Provides the core device and network services.
 */
public interface CoreComponents {

    public HttpClient getHttpClient();

    public CrashReporter getCrashReporter();

    public Preferences getPreferences();

    public NetworkMonitor getNetworkMonitor();

    public Logger getLogger();

    /**
     * The image loader is built from storage and reused by the connection config, connection pool,
     * event sink, viewport and tracker.
     */
    public ImageLoader getImageLoader();
}
