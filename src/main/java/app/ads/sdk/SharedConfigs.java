/*
 * Holds one process-wide CoreConfig and one NetworkConfig in static Lazy fields, each created with
 * its no-argument constructor on first access and returned on every later call. ServiceRegistry,
 * FeatureModule's request builder and FeatureModule's session read them here, so those callers see
 * the same instances.
 */
package app.ads.sdk;

import app.ads.core.CoreConfig;
import app.ads.core.NetworkConfig;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Shared configs, each created lazily on first access.
 */
public abstract class SharedConfigs {

    private static final Lazy coreConfig = LazyKt.lazy(() -> {
        return buildCoreConfig();
    });
    private static final Lazy networkConfig = LazyKt.lazy(() -> {
        return buildNetworkConfig();
    });

    public static final CoreConfig getCoreConfig() {
        return (CoreConfig) coreConfig.getValue();
    }

    public static final NetworkConfig getNetworkConfig() {
        return (NetworkConfig) networkConfig.getValue();
    }

    private static final CoreConfig buildCoreConfig() {
        return new CoreConfig();
    }

    private static final NetworkConfig buildNetworkConfig() {
        return new NetworkConfig();
    }
}
