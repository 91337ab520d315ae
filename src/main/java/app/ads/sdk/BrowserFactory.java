package app.ads.sdk;

import ad.creative.config.NativeCreative;
import ad.creative.config.AdResponse;

import android.app.Activity;

import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher;

import app.nativead.NativeAdViewModel;

import app.ad.session.AdSceneController;

import diagnostics.DiagnosticReporter;

/**
 * Creates browser-backed native ad view models and ad scene controllers for an activity.
 */
public interface BrowserFactory {

    /**
     * Both factories take the host activity first and the SdkEnvironment last. The scene
     * controller is built from a SceneCreative.
     */
    public AdSceneController createSceneController(Activity kotlinHost, AdResponse uiController, DiagnosticReporter callback);
    /**
     * The native ad view model also receives the in-app browser launcher.
     */
    public NativeAdViewModel createBrowser(Activity kotlinHost, NativeCreative TAG, AdnInAppBrowserLauncher XApp, DiagnosticReporter callback);
}
