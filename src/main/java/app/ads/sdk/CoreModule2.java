package app.ads.sdk;

import app.ads.core.CrashReporter;
import app.ads.core.HttpClient;
import app.ads.core.Logger;
import app.ads.core.NetworkMonitor;
import app.ads.core.Preferences;
import app.ads.image.ImageLoader;
import app.ads.locator.ServiceLocator;

import k4.i_2;
import k4.j_2;

/**
 * Lazily creates the core device and network services.
 */
public final class CoreModule2 implements CoreComponents {

    /**
     * Preferences, logger and HTTP client are built from the context. The crash reporter and
     * network monitor are built from the settings.
     */
    private final i_2 preferences = j_2.b(() -> {
        return buildPreferences();
    });
    private final i_2 httpClient = j_2.b(() -> {
        return buildHttpClient();
    });
    private final i_2 logger = j_2.b(() -> {
        return buildLogger();
    });
    private final i_2 networkMonitor = j_2.b(() -> {
        return buildNetworkMonitor();
    });
    private final i_2 crashReporter = j_2.b(() -> {
        return buildCrashReporter();
    });
    private final i_2 imageLoader = j_2.b(() -> {
        return buildImageLoader();
    });

    @Override
    public HttpClient getHttpClient() {
        return (HttpClient) this.httpClient.getValue();
    }


    @Override
    public CrashReporter getCrashReporter() {
        return (CrashReporter) this.crashReporter.getValue();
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
    public Logger getLogger() {
        return (Logger) this.logger.getValue();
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

    private static final Logger buildLogger() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new Logger(infra.getContext());
    }

    private static final HttpClient buildHttpClient() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new HttpClient(infra.getContext());
    }

    private static final CrashReporter buildCrashReporter() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new CrashReporter(infra.getSettings());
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
