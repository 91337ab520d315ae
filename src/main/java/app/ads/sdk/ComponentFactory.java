package app.ads.sdk;

import ad.creative.config.HeightController;

import app.ads.api.Loader;
import app.ads.api.Placement;
import app.ads.api.Renderer;
import app.ads.env.SdkEnvironment;

/**
 * Provides the SDK environment and creates loaders, placements and renderers for it.
 */
public interface ComponentFactory {

    public SdkEnvironment getEnvironment();

    public Loader createLoader( SdkEnvironment env);

    /**
     * A placement takes its id, a height controller and the environment that loaders and renderers
     * also receive.
     */
    public Placement createPlacement( String adPlacementId,  HeightController heightController,  SdkEnvironment env);

    public Renderer createRenderer( SdkEnvironment env);

   }
