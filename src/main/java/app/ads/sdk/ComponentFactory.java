package app.ads.sdk;

import model.TrackingModel;

import diagnostics.DiagnosticReporter;
import tracking.AdTracker;
import tracking.VideoTracker;

/**
 * Provides the SDK environment and creates loaders, placements and renderers for it.
 */
public interface ComponentFactory {

    public DiagnosticReporter getDiagnosticReporter();

    public AdTracker createMediaQueue( DiagnosticReporter env);

    /**
     * A placement takes its id, a height controller and the environment that loaders and renderers
     * also receive.
     */
    public VideoTracker createPlacement( String adPlacementId,  TrackingModel heightController,  DiagnosticReporter env);

    public AdTracker createSdk( DiagnosticReporter env);

   }
