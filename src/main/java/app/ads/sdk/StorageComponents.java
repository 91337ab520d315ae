package app.ads.sdk;

import io.ktor.client.HttpClient;

/**
 * Provides the HTTP client.
 */
public interface StorageComponents {

    /**
     * This supplies the client that CoreComponentsModule hands to the image loader.
     */
    public HttpClient getHttpClient();
}
