package app.ads.sdk;

import io.ktor.client.HttpClient;

/**
 * Provides the storage.
 */
public interface StorageComponents {

    /**
     * This supplies the store that CoreModule2 hands to the image loader.
     */
    public HttpClient getStorage();
}
