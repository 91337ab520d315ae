package app.ads.sdk;

import app.player.CoreService;
import app.player.NetworkService;

import k4.i_2;
import k4.j_2;

/**
 * Shared core and network services, each created lazily on first access.
 */
public abstract class ServiceRegistry {

    /**
     * Each service wraps a config from SharedConfigs, so asking for a service also creates its
     * config.
     */
    private static final i_2 coreService = j_2.b(() -> {
        return buildCoreService();
    });
    private static final i_2 networkService = j_2.b(() -> {
        return buildNetworkService();
    });

    public static final CoreService getCoreService() {
        return (CoreService) coreService.getValue();
    }

    /**
     * FeatureModule's config store and ServiceFactory's bundle both receive this network service.
     */
    public static final NetworkService getNetworkService() {
        return (NetworkService) networkService.getValue();
    }

    private static final CoreService buildCoreService() {
        return new CoreService(SharedConfigs.getCoreConfig());
    }

    private static final NetworkService buildNetworkService() {
        return new NetworkService(SharedConfigs.getNetworkConfig());
    }
}
