/*
 * Declares the ad runtime factories: placement views from an AdnAdPlacement, sessions and requests
 * that each take a DiagnosticReporter, loaders and renderers, and getters for the engine and the
 * SDK.
 */
package app.ads.sdk;

import app.ads.api.RequestFactory;
import app.ads.api.SessionManager;
import app.ads.api.Viewport;
import diagnostics.DiagnosticReporter;
import app.ads.runtime.AdEngine;
import app.ads.runtime.AdLoader;
import app.ads.runtime.AdRenderer;
import app.ads.runtime.AdRequest;
import app.ads.runtime.AdSdk;
import app.ads.runtime.AdSession;
import app.ads.runtime.PlacementView;

import io.adn.sdk.publisher.AdnAdPlacement;

/**
 * Creates placement views, ad sessions, requests, loaders and renderers.
 */
public interface AdComponents {

    public PlacementView createPlacementView(AdnAdPlacement placement);

    public AdEngine getAdEngine();

    /**
     * The RequestFactory here is the type that ReportingComponents.getRequestFactory returns.
     */
    public AdSession createAdSession(RequestFactory requestFactory, DiagnosticReporter diagnosticReporter);

    public AdRequest createAdRequest(Viewport viewport, DiagnosticReporter diagnosticReporter);
    public AdSdk getAdSdk();
    /**
     * Loaders and renderers both take a SessionManager, the type that
     * ReportingComponents.getSessionManager returns.
     */
    public AdLoader createAdLoader(SessionManager sessionManager);

    public AdRenderer createAdRenderer(SessionManager sessionManager);


}
