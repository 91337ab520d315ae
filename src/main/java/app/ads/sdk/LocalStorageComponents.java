package app.ads.sdk;

import app.ads.persistence.StorageEngine;

/**
 * Provides the local storage engine.
 */
public interface LocalStorageComponents {

    /**
     * FeatureModule's request builder depends on this storage engine.
     */
    public StorageEngine getStorageEngine();
}
