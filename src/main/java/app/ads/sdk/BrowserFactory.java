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
     * Both factories take the host activity first and the diagnostic reporter last. The
     * scene controller is built from an AdResponse.
     */
    public AdSceneController createSceneController(Activity activity, AdResponse ad, DiagnosticReporter diagnosticReporter);
    /**
     * The native ad view model also receives the in-app browser launcher.
     */
    public NativeAdViewModel createNativeAdViewModel(Activity activity, NativeCreative ad, AdnInAppBrowserLauncher launcher, DiagnosticReporter diagnosticReporter);
}
