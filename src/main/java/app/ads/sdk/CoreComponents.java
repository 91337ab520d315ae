/*
 * Declares getters for the system info, privacy, preferences, network, app info and image
 * services; CoreComponentsModule backs each getter with one lazily built instance, so repeated
 * calls return the same object.
 */
package app.ads.sdk;

import app.ads.core.NetworkMonitor;
import app.ads.core.Preferences;
import app.ads.image.ImageLoader;
import source.AppInfoSource;
import source.PrivacySource;
import source.SystemInfoSource;

/**
 * Provides the core device and network services.
 */
public interface CoreComponents {

    public SystemInfoSource getSystemInfoSource();

    public PrivacySource getPrivacySource();

    public Preferences getPreferences();

    public NetworkMonitor getNetworkMonitor();

    public AppInfoSource getAppInfoSource();

    public ImageLoader getImageLoader();
}
