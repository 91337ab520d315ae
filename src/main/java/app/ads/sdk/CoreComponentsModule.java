/*
 * Implements CoreComponents with one kotlin Lazy per service, and nothing is built until its
 * getter is first called. Each builder is static and looks up its inputs through
 * ServiceLocator.INSTANCE.getComponent() at that moment, so the locator must already hold a
 * component before any getter is first used. Getters cast the raw Lazy value to the declared type,
 * and every later call returns the cached instance.
 */
package app.ads.sdk;

import app.ads.core.NetworkMonitor;
import app.ads.core.Preferences;
import app.ads.image.ImageLoader;
import app.ads.locator.ServiceLocator;
import source.AppInfoSource;
import source.PrivacySource;
import source.SystemInfoSource;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Lazily creates the core device and network services.
 */
public final class CoreComponentsModule implements CoreComponents {

    /**
     * Preferences and the app and system info sources are built from the context. The privacy
     * source and network monitor are built from the settings.
     */
    private final Lazy preferences = LazyKt.lazy(() -> {
        return buildPreferences();
    });
    private final Lazy systemInfoSource = LazyKt.lazy(() -> {
        return buildSystemInfoSource();
    });
    private final Lazy appInfoSource = LazyKt.lazy(() -> {
        return buildAppInfoSource();
    });
    private final Lazy networkMonitor = LazyKt.lazy(() -> {
        return buildNetworkMonitor();
    });
    private final Lazy privacySource = LazyKt.lazy(() -> {
        return buildPrivacySource();
    });
    private final Lazy imageLoader = LazyKt.lazy(() -> {
        return buildImageLoader();
    });

    /**
     * LazyKt.lazy uses synchronized mode by default, so concurrent first calls run
     * buildSystemInfoSource once and all callers get that one instance.
     */
    @Override
    public SystemInfoSource getSystemInfoSource() {
        return (SystemInfoSource) this.systemInfoSource.getValue();
    }


    @Override
    public PrivacySource getPrivacySource() {
        return (PrivacySource) this.privacySource.getValue();
    }


    @Override
    public Preferences getPreferences() {
        return (Preferences) this.preferences.getValue();
    }


    @Override
    public NetworkMonitor getNetworkMonitor() {
        return (NetworkMonitor) this.networkMonitor.getValue();
    }


    @Override
    public AppInfoSource getAppInfoSource() {
        return (AppInfoSource) this.appInfoSource.getValue();
    }

    @Override
    public ImageLoader getImageLoader() {
        return (ImageLoader) this.imageLoader.getValue();
    }

    /**
     * This runs inside the Lazy initializer, so the locator lookup happens on the first
     * getPreferences call, not when the module is constructed.
     */
    private static final Preferences buildPreferences() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new Preferences(infra.getContext());
    }

    private static final AppInfoSource buildAppInfoSource() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new AppInfoSource(infra.getContext());
    }

    private static final SystemInfoSource buildSystemInfoSource() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new SystemInfoSource(infra.getContext());
    }

    /**
     * The privacy source and the network monitor read the SettingsStore rather than the context,
     * and each calls getSettings on the locator's component.
     */
    private static final PrivacySource buildPrivacySource() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new PrivacySource(infra.getSettings());
    }

    private static final NetworkMonitor buildNetworkMonitor() {
        return new NetworkMonitor(ServiceLocator.INSTANCE.getComponent().getSettings());
    }

    private static final ImageLoader buildImageLoader() {
        // The image loader wraps the HTTP client, so creating it also creates the client from
        // StorageComponents.
        StorageComponents store = ServiceLocator.INSTANCE.getComponent();
        return new ImageLoader(store.getHttpClient());
    }
}
