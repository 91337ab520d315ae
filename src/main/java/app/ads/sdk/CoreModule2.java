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
public final class CoreModule2 implements CoreComponents {

    /**
     * Preferences, logger and HTTP client are built from the context. The crash reporter and
     * network monitor are built from the settings.
     */
    private final Lazy preferences = LazyKt.lazy(() -> {
        return buildPreferences();
    });
    private final Lazy httpClient = LazyKt.lazy(() -> {
        return buildHttpClient();
    });
    private final Lazy logger = LazyKt.lazy(() -> {
        return buildLogger();
    });
    private final Lazy networkMonitor = LazyKt.lazy(() -> {
        return buildNetworkMonitor();
    });
    private final Lazy crashReporter = LazyKt.lazy(() -> {
        return buildCrashReporter();
    });
    private final Lazy imageLoader = LazyKt.lazy(() -> {
        return buildImageLoader();
    });

    @Override
    public SystemInfoSource getHttpClient() {
        return (SystemInfoSource) this.httpClient.getValue();
    }


    @Override
    public PrivacySource getCrashReporter() {
        return (PrivacySource) this.crashReporter.getValue();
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
    public AppInfoSource getLogger() {
        return (AppInfoSource) this.logger.getValue();
    }

    @Override
    public ImageLoader getImageLoader() {
        return (ImageLoader) this.imageLoader.getValue();
    }

    /**
     * Every builder here reads its inputs through the locator, so that component must already
     * provide the context, settings and storage.
     */
    private static final Preferences buildPreferences() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new Preferences(infra.getContext());
    }

    private static final AppInfoSource buildLogger() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new AppInfoSource(infra.getContext());
    }

    private static final SystemInfoSource buildHttpClient() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new SystemInfoSource(infra.getContext());
    }

    private static final PrivacySource buildCrashReporter() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new PrivacySource(infra.getSettings());
    }

    private static final NetworkMonitor buildNetworkMonitor() {
        // The locator result is used inline here, so its type must expose getSettings.
        return new NetworkMonitor(ServiceLocator.INSTANCE.getComponent().getSettings());
    }

    private static final ImageLoader buildImageLoader() {
        // The image loader depends on storage, so creating it also creates the Storage from
        // StorageComponents.
        StorageComponents store = ServiceLocator.INSTANCE.getComponent();
        return new ImageLoader(store.getStorage());
    }
}
