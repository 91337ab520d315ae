package app.ads.sdk;

import app.ads.persistence.LocalCache;
import app.ads.persistence.StorageEngine;

/**
 * Provides the local storage engine.
 */
public interface LocalStorageComponents {
    /**
     * The local cache that ReportingModule's event buses store diagnostic events in.
     */
    public LocalCache getEventStore();


    /**
     * FeatureModule's request builder depends on this storage engine.
     */
    public StorageEngine getStorageEngine();
}
