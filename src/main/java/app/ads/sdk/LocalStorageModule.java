package app.ads.sdk;

import app.ads.locator.ServiceLocator;
import app.ads.persistence.LocalCache;
import app.ads.persistence.StorageEngine;
import app.ads.persistence.StorageEngineImpl;

import k4.i_2;
import k4.j_2;

/**
 * Lazily creates the local storage engine and the local cache.
 */
public final class LocalStorageModule implements LocalStorageComponents {
    private final i_2 storageEngine = j_2.b(() -> {
        return buildStorageEngine();
    });
    private final i_2 localCache = j_2.b(() -> {
        return buildLocalCache();
    });

    @Override
    public StorageEngine getStorageEngine() {
        return (StorageEngine) this.storageEngine.getValue();
    }

    private static final LocalCache buildLocalCache() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new LocalCache(infra.getContext(), null, 2, null);
    }

    /**
     * The engine is built from the application context. FeatureModule's request builder reads it
     * through the locator.
     */
    private static final StorageEngineImpl buildStorageEngine() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new StorageEngineImpl(infra.getContext());
    }
}
