/*
 * Holds one process-wide CoreService and one NetworkService in static Lazy fields, each built on
 * its first getter call from the matching config in SharedConfigs. Because SharedConfigs is also
 * lazy, the first getNetworkService call builds the NetworkConfig too, and FeatureModule's session
 * receives that same config object.
 */
package app.ads.sdk;

import app.player.CoreService;
import app.player.NetworkService;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Shared core and network services, each created lazily on first access.
 */
public abstract class ServiceRegistry {

    private static final Lazy coreService = LazyKt.lazy(() -> {
        return buildCoreService();
    });
    private static final Lazy networkService = LazyKt.lazy(() -> {
        return buildNetworkService();
    });

    public static final CoreService getCoreService() {
        return (CoreService) coreService.getValue();
    }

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
