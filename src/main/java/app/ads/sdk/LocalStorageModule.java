/*
 * Implements LocalStorageComponents with two Lazy fields, each built once on first access from the
 * context of the locator's AppEnvironment. getEventStore returns the LocalCache, and
 * getStorageEngine returns a StorageEngineImpl typed as StorageEngine. Neither builder touches the
 * other, so they can be first used in any order.
 */
package app.ads.sdk;

import app.ads.locator.ServiceLocator;
import app.ads.persistence.LocalCache;
import app.ads.persistence.StorageEngine;
import app.ads.persistence.StorageEngineImpl;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Lazily creates the local storage engine and the local cache.
 */
public final class LocalStorageModule implements LocalStorageComponents {
    private final Lazy storageEngine = LazyKt.lazy(() -> {
        return buildStorageEngine();
    });
    private final Lazy localCache = LazyKt.lazy(() -> {
        return buildLocalCache();
    });

    @Override
    public LocalCache getEventStore() {
        return (LocalCache) this.localCache.getValue();
    }

    @Override
    public StorageEngine getStorageEngine() {
        return (StorageEngine) this.storageEngine.getValue();
    }

    private static final LocalCache buildLocalCache() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new LocalCache(infra.getContext());
    }

    private static final StorageEngineImpl buildStorageEngine() {
        AppEnvironment infra = ServiceLocator.INSTANCE.getComponent();
        return new StorageEngineImpl(infra.getContext());
    }
}
