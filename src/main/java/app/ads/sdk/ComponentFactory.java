package app.ads.sdk;

import model.TrackingModel;

import diagnostics.DiagnosticReporter;
import tracking.AdTracker;
import tracking.VideoTracker;

/**
 * Provides the diagnostic reporter and creates the ad and video trackers that report to it.
 */
public interface ComponentFactory {

    public DiagnosticReporter getDiagnosticReporter();

    public AdTracker createAdTracker(DiagnosticReporter diagnosticReporter);

    /**
     * A video tracker takes the asset URI, its tracking model and the reporter the ad trackers
     * also receive.
     */
    public VideoTracker createVideoTracker(String assetUri, TrackingModel tracking, DiagnosticReporter diagnosticReporter);

    public AdTracker createNativeAdTracker(DiagnosticReporter diagnosticReporter);

   }
