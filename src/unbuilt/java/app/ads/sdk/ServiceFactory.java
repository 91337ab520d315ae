package app.ads.sdk;

import app.ads.runtime.AdServices;

/**
 * Creates the services bundle from the shared core and network services.
 */
public abstract class ServiceFactory {

    /**
     * Each call makes a new bundle, but the two services inside it are the shared ServiceRegistry
     * ones.
     */
    public static final AdServices createServices() {
        return new AdServices(ServiceRegistry.getCoreService(), ServiceRegistry.getNetworkService());
    }
}
