package app.ads.sdk;

import app.ads.storage.Storage;

/**
 * Provides the storage.
 */
public interface StorageComponents {

    /**
     * This supplies the store that CoreModule2 hands to the image loader.
     */
    public Storage getStorage();
}
